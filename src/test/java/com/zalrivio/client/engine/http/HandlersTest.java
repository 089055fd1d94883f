/*
 * Feeds reply bodies straight into JSON handlers through onSuccess with status 200 and no headers,
 * with no network involved. Each callback is recorded in got, so the tests can assert the order of
 * callbacks. The last test instead sends a real request through HttpHelper to a path under the
 * test server and waits for the callback.
 */
package com.zalrivio.client.engine.http;

import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.UserPhotoDetailsEntity;

import org.apache.http.Header;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The parts of the handlers' reading of the server's replies ({"state":1001,"result":...}) that the
 * screens' own tests do not reach, given bodies as the server writes them. Each callback is
 * logged as it comes.
 */
public class HandlersTest extends AppTestBase {

    /**
     * Callbacks append here in arrival order; the indexes in the asserts count across several
     * replies.
     */
    private final List<Object> got = new ArrayList<>();

    private static void reply(AbstractJsonHandler<?> handler, String body) {
        handler.onSuccess(200, new Header[0], body);
    }

    @Test
    public void jsonHandlerUnwrapsAListPassesTextToTextOnlyAndReportsParseErrors() {
        // Overrides all three callbacks, so each kind leaves a distinct entry: the list, "failure
        // " plus the text, or "exception".
        JsonHandler<List<MessageListEntity>> rows = new JsonHandler<List<MessageListEntity>>() {
            @Override
            public void onRequestSuccess(List<MessageListEntity> result) {
                got.add(result);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                got.add("failure " + errorInfo);
            }

            @Override
            public void onRequestException(String errorInfo, Throwable throwable) {
                got.add("exception");
            }
        };
        // The list may come wrapped under a list key or as a bare array; both reach
        // onRequestSuccess as a List.
        reply(rows, "{\"state\":1001,\"result\":{\"list\":[{\"user_id\":\"10001\"},{\"user_id\":\"10002\",\"add_time\":1700000000}]}}");
        reply(rows, "{\"state\":1001,\"result\":[{\"user_id\":\"10003\"}]}");
        // A result of the wrong shape is an exception, and the success that follows gets null.
        reply(rows, "{\"state\":1001,\"result\":{\"list\":\"10004\"}}");

        // got now holds: at 0 the two-row list, at 1 the one-row list, at 2 "exception" and at 3
        // null. A numeric add_time is read into a long.
        assertEquals(1700000000L, ((List<MessageListEntity>) got.get(0)).get(1).add_time);
        assertEquals("10003", ((List<MessageListEntity>) got.get(1)).get(0).user_id);
        assertEquals(Arrays.asList("exception", null), got.subList(2, 4));

        JsonHandler<String> text = new JsonHandler<String>() {
            @Override
            public void onRequestSuccess(String result) {
                got.add(result);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
            }
        };
        reply(text, "{\"state\":1001,\"result\":\"发送成功\"}");
        assertEquals("发送成功", got.get(4));
        // Text or no result is no list: an exception, with no success.
        reply(rows, "{\"state\":1001,\"result\":\"发送成功\"}");
        reply(rows, "{\"state\":1001}");
        // Each of the two replies adds only one "exception" entry, at indexes 5 and 6, and no null
        // success follows.
        assertEquals(Arrays.asList("exception", "exception"), got.subList(5, got.size()));
    }

    @Test
    public void userPhotoHandlerFlattensTheDaysAndDatesEachDaysFirstPhoto() {
        // The result is an array of single-key objects, each key a day mapped to that day's
        // photos.
        reply(new UserPhotoHandler() {
            @Override
            public void onRequestSuccess(List<UserPhotoDetailsEntity> result) {
                got.addAll(result);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
            }
        }, "{\"state\":1001,\"result\":[{\"2024-05-02\":[{\"id\":\"3\",\"day\":\"2024-05-02\"},"
                + "{\"id\":\"2\",\"day\":\"2024-05-02\"}]},{\"2024-04-30\":[{\"id\":\"1\",\"day\":\"2024-04-30\"}]}]}");
        // Three photos from two days are flattened in reply order, with ids 3, 2 and 1.
        assertEquals(3, got.size());
        UserPhotoDetailsEntity first = (UserPhotoDetailsEntity) got.get(0);
        UserPhotoDetailsEntity second = (UserPhotoDetailsEntity) got.get(1);
        UserPhotoDetailsEntity third = (UserPhotoDetailsEntity) got.get(2);
        assertEquals(Arrays.asList("3", "2", "1"), Arrays.asList(first.id, second.id, third.id));
        // The first photo of each day gets its month and day split out of the day string; later
        // photos of the same day keep m null.
        assertEquals(Arrays.asList("05", "02"), Arrays.asList(first.m, first.d));
        assertNull(second.m);
        assertEquals(Arrays.asList("04", "30"), Arrays.asList(third.m, third.d));
    }

    @Test
    public void anHttpErrorIsAnExceptionNotAFailure() {
        // Puts every request under none/, a path the test expects to answer with an HTTP error;
        // setup resets the property before the next test.
        System.setProperty("server.url", serverUrl + "none/");
        new HttpHelper().feedback("10001", "好", new JsonHandler<String>() {
            @Override
            public void onRequestSuccess(String result) {
                got.add(result);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                got.add("failure");
            }

            @Override
            public void onRequestException(String errorInfo, Throwable throwable) {
                got.add("exception");
            }
        });
        // The request runs on the client's pool, so the test idles the main looper until a
        // callback arrives.
        waitUntil(() -> !got.isEmpty());
        // There is exactly one entry: the error reaches onRequestException only, with neither
        // failure nor success.
        assertEquals(Arrays.asList("exception"), got);
    }
}
