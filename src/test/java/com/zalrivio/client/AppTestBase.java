/*
 * Prepares each Robolectric test with a fresh StubServer, a reset event bus and a rebuilt image
 * loader. It then offers helpers in two groups: direct HTTP calls that seed the server (call,
 * register, newUser, giveGold, the uploads) and app-side steps that drive screens (signIn, start,
 * next, click, waitUntil). The base URL is kept both in serverUrl and in the server.url property,
 * so a test that repoints the property can still build URLs from the field. stopServer lets the
 * app's pooled requests finish before it stops the server.
 */
package com.zalrivio.client;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.model.TempLoginResultEntity;
import com.zalrivio.client.ui.HomeActivity_;
import com.zalrivio.client.ui.UserDetailsFragment;
import com.zalrivio.server.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in on a free loopback port, with the app pointed at
 * it through the "server.url" setting. Setup may call the server directly; the job under test goes
 * through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    /**
     * Set by openMine; null until then.
     */
    protected HomeActivity_ home;
    protected String serverUrl;
    private final Gson gson = new Gson();

    @Before
    public void startServer() throws Exception {
        // Activities of earlier tests stay alive; their subscribers must not hear this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static default instance makes the next EventBus.getDefault build a new bus
        // with no subscribers.
        bus.set(null, null);
        // The app's image hosts are fixed names out of reach: images fail at once instead.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app())
                .imageDownloader(new BaseImageDownloader(app()) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        throw new IOException("no image host in tests");
                    }
                }).build());
        // Port 0 lets the system pick a free port, which is read back through getPort.
        server = StubServer.start(0);
        serverUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/";
        // Set again in every setup, so a test that changes this property affects only itself.
        System.setProperty("server.url", serverUrl);
    }

    @After
    public void stopServer() throws Exception {
        // The requests still running finish, and their replies are handled, within this test.
        waitForRequests();
        server.stop();
    }

    /** Waits until the app's requests have ended and their replies have been handled. */
    protected void waitForRequests() throws Exception {
        // CLIENT is read by reflection as a static field of HttpHelper; its thread pool runs the
        // app's requests.
        Field client = HttpHelper.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        // waitUntil idles the main looper on every pass and once more at the end, so callbacks
        // posted by finished requests also run.
        waitUntil(() -> pool.getActiveCount() == 0);
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; replies arrive from other threads. */
    protected void waitUntil(BooleanSupplier condition) {
        // The 20-second deadline counts from the first check; a condition that is already true
        // returns after a single idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Idling runs whatever other threads have posted to the main thread so far, and the
            // sleep gives them time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForToast(String text) {
        // Only the latest toast counts: an earlier matching toast stops matching once another one
        // shows, and no toast gives null, which never equals the text.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The host reports a location fix, as the location stand-in reads it from Android's service. */
    protected void reportLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, and the idle afterwards delivers it to
        // listeners on the main thread.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the server stand-in and returns the parsed reply. */
    protected JsonObject call(String path, String... keysAndValues) {
        StringBuilder form = new StringBuilder();
        try {
            // Arguments alternate key and value, and only the values are URL-encoded in UTF-8.
            // Example: ("a", "1", "b", "x y") gives a=1&b=x+y. An odd count or a null value throws
            // inside the try and becomes an AssertionError.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return send(path, "application/x-www-form-urlencoded", form.toString());
    }

    /** Registers the phone on the server with the code the server sent it, as sign-up does. */
    protected void register(String phone, String... keysAndValues) {
        // The registration code is taken from the result of the captcha call.
        String code = call("user/registCaptcha", "phone", phone).get("result").getAsString();
        // copyOf pads the four fixed entries with nulls up to the full length, and arraycopy then
        // fills them. Example: six extra entries give a form of ten.
        String[] form = Arrays.copyOf(new String[]{"phone", phone, "code", code}, 4 + keysAndValues.length);
        System.arraycopy(keysAndValues, 0, form, 4, keysAndValues.length);
        call("user/register", form);
    }

    /** Uploads a small image as the user's avatar. */
    protected void uploadAvatar(String userId) {
        upload("user/avatar", userId, null);
    }

    /** Adds a photo to the user's album, as the app's photo upload does. */
    protected void postPhoto(String userId, String desc) {
        upload("photo/post", userId, desc);
    }

    private void upload(String path, String userId, String desc) {
        // Boundary b0 separates user_id, the optional desc part and an image part whose body is
        // the four bytes "jpeg"; desc is left out when null.
        send(path, "multipart/form-data; boundary=b0", "--b0\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n"
                + userId + (desc == null ? "" : "\r\n--b0\r\nContent-Disposition: form-data; name=\"desc\"\r\n\r\n" + desc)
                + "\r\n--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\njpeg\r\n--b0--\r\n");
    }

    private JsonObject send(String path, String type, String body) {
        try {
            // setDoOutput makes the request a POST. A reply status of 400 or above makes
            // getInputStream throw, which fails the test.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the server with a complete profile, at the given point; returns the id. */
    protected String newUser(String phone, String sex, double latitude, double longitude) {
        // interest is set to the other sex's value: "1" gives "2", anything else gives "1". The
        // nickname takes the characters from index 7, so 13800000012 becomes u0012.
        register(phone, "password", "secret1", "sex", sex,
                "interest", "1".equals(sex) ? "2" : "1", "nickname", "u" + phone.substring(7));
        // This login carries the given point; signIn later logs in without one.
        String id = call("user/login", "phone", phone, "password", "secret1",
                "lat", "" + latitude, "lng", "" + longitude).getAsJsonObject("result").get("id").getAsString();
        // These profile fields are fixed and the same for every user made here.
        call("user/modify", "user_id", id, "birthday", "1995-05-05", "height", "170", "weight", "60",
                "education", "4", "addr", "街道1号");
        uploadAvatar(id);
        return id;
    }

    /** The user's own profile as the server holds it. */
    protected JsonObject self(String userId) {
        return call("user/self", "user_id", userId).getAsJsonObject("result");
    }

    /** Gives the user 60 gold through a paid order of the first recharge item. */
    protected void giveGold(String userId) {
        call("pay", "user_id", userId, "money", "600", "channel", "wx");
        call("pay/notify", "user_id", userId, "item_id", "1");
    }

    /** Makes the app's session that user's, as the login reply does through UserManager. */
    protected void signIn(String phone) {
        // Relies on the password secret1 that newUser sets.
        JsonObject reply = call("user/login", "phone", phone, "password", "secret1");
        UserManager.getInstance().setAppUser(gson.fromJson(reply.get("result"), TempLoginResultEntity.class));
    }

    /** Home's "Mine" tab, signed in as the phone's user, once the profile has loaded. */
    protected View openMine(String phone) {
        reportLocation(23.13, 113.26);
        signIn(phone);
        home = start(HomeActivity_.class);
        click(home.findViewById(R.id.home_rb_mine));
        // level_name on the app's user entity is the sign that the profile reply has been handled.
        waitUntil(() -> AppApplication.getUserEntity().level_name != null);
        // The profile view is found through the fragment manager; if no UserDetailsFragment is
        // there, the tab did not show it.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof UserDetailsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no profile");
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible; the idle then runs
        // what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The activity the given one started last, built and resumed. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started");
        }
        try {
            // The class comes from the intent's component, and the same intent is passed on so the
            // new activity sees its extras.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after the click runs the handlers the click posted before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
