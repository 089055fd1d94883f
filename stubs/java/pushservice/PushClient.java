// Stand-in for the push service behind the app's channel id and PushEvent. That service is a server
// that commands devices and is not rebuilt here: this plain stand-in gives the device a channel id
// and, while the app runs, asks the app's server (the "server.url" setting) every few seconds for
// the unread counts it keeps for that channel, handing them on when something new has arrived.
package pushservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {

    /** What the push service hands the app. */
    public interface Receiver {

        void onBind(String channelId);

        void onMessage(String message);
    }

    private static final long INTERVAL = 2000;

    /**
     * Binds the device (the receiver gets its channel id on the main thread), then delivers the
     * counts as a message, on the main thread, first once and then whenever the server's count of
     * arrivals changes: reading lowers the unread counts but pushes nothing.
     */
    public static void start(Context context, final Receiver receiver) {
        final String channelId = UUID.randomUUID().toString().replace("-", "");
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> receiver.onBind(channelId));
        Thread poller = new Thread(() -> {
            int last = -1;
            while (true) {
                try {
                    Thread.sleep(INTERVAL);
                    JSONObject reply = new JSONObject(fetch(channelId));
                    final JSONObject counts = reply.optJSONObject("result");
                    if (reply.optInt("state") == 1001 && counts.optInt("arrivals") != last) {
                        last = counts.optInt("arrivals");
                        main.post(() -> receiver.onMessage(counts.toString()));
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // no server or no user on this channel yet: ask again later
                }
            }
        }, "push");
        poller.setDaemon(true);
        poller.start();
    }

    private static String fetch(String channelId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server.url") + "push")
                .openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("channel_id=" + channelId).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
