// Stand-in for the app's own server, which cannot be had: a small in-memory HTTP server that
// answers the calls of com.zalrivio.client.engine.http.HttpHelper (and the Ping++ charge call of
// PingxxPayAsyncTask) in the wire format the app's handlers parse. Backend does the work.
package com.zalrivio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every path "/<call>" (e.g. "/user/login") on the loopback address. Parameters come from
 * the query string and from a url-encoded or multipart body; file parts are kept apart. Each
 * reply is HTTP 200 with the JSON body Backend builds; an unknown path is a 404. The catalogue
 * data (presents, recharge items, levels, filter options, date contents) is read from the folder
 * named by the system property "server.data", default "stubs/server/data" under the working
 * directory.
 */
public class StubServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer mServer;

    private StubServer(HttpServer server) {
        mServer = server;
    }

    /**
     * Starts a fresh server, with no users, on the port (0 = a free one).
     */
    public static StubServer start(int port) throws IOException {
        final Backend backend = new Backend(System.getProperty("server.data", "stubs/server/data"));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(backend, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return new StubServer(server);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("port", 8080));
        System.out.println("StubServer listening on http://"
                + server.mServer.getAddress().getHostString() + ":" + server.getPort() + "/");
    }

    private static void serve(Backend backend, HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), params, files);
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String reply = backend.handle(exchange.getRequestURI().getPath().substring(1), params, files);
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Splits the body at each boundary line; a part whose header names a filename is a file.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int contentStart = indexOf(body, headerEnd, start);
            int next = contentStart < 0 ? -1 : indexOf(body, delimiter, contentStart);
            if (next < 0) {
                return;
            }
            String header = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, contentStart + 4, next - 2);
            Matcher m = NAME.matcher(header);
            if (m.find()) {
                if (header.contains("filename=")) {
                    files.put(m.group(1), content);
                } else {
                    params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
