/*
 * Stand-in for the app's API servers, which can't be had. It replaces every HTTP backend the app calls
 * (AppConfig's base URLs point at it). It computes nothing of its own: it records each request the app
 * sends (method, path, query, headers, body) and answers it from the answers its run or test gave it
 * (method + path -> status and JSON body), else 404. Built on OkHttp's mockwebserver with a Dispatcher.
 * Compiled as test sources. Run standalone: java stubs.backend.Backend [answers.json] [port].
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class Backend implements AutoCloseable {

    /** One request as the app sent it. */
    public static final class Request {
        private final String method, path, body;
        private final HttpUrl url;
        private final Headers headers;

        /** A text frame the app sent on a web socket (method "SOCKET"). */
        Request(String path, String frame, Headers headers) {
            method = "SOCKET";
            url = null;
            this.path = path;
            this.headers = headers;
            body = frame;
        }

        Request(RecordedRequest r) {
            method = r.getMethod();
            url = r.getRequestUrl();
            path = url != null ? url.encodedPath() : r.getPath();
            headers = r.getHeaders();
            body = r.getBody().readUtf8();
        }

        public String method() { return method; }
        public String path() { return path; }
        /** First value of query parameter {@code name}, or null. */
        public String query(String name) { return url == null ? null : url.queryParameter(name); }
        public Map<String, List<String>> queryParameters() {
            Map<String, List<String>> m = new LinkedHashMap<>();
            if (url != null) for (String n : url.queryParameterNames()) m.put(n, url.queryParameterValues(n));
            return m;
        }
        /** Header value, name matched case-insensitively, or null. */
        public String header(String name) { return headers.get(name); }
        /** All headers; names lower-cased. */
        public Map<String, List<String>> headers() { return headers.toMultimap(); }
        public String body() { return body; }
        @Override public String toString() { return method + " " + (url != null ? url.encodedPath() + (url.encodedQuery() != null ? "?" + url.encodedQuery() : "") : path); }
    }

    private static final class Answer {
        final String method, path; final int status; final String body;
        long delayMs;
        Answer(String method, String path, int status, String body) {
            this.method = method; this.path = path; this.status = status; this.body = body;
        }
        boolean matches(String m, String p, boolean prefix) {
            if (!method.equals(m)) return false;
            if (prefix) return path.endsWith("*") && p.startsWith(path.substring(0, path.length() - 1));
            return path.equals(p);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Answer> answers = new CopyOnWriteArrayList<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile boolean log;

    /** Starts on a free port of 127.0.0.1. */
    public Backend start() throws IOException { return start(0); }

    public Backend start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                Request req = new Request(r);
                Answer a = find(req.method(), req.path()); // chosen before the request is seen, so a test may change answers once it sees it
                requests.add(req);
                if (socketPaths.contains(req.path())) {
                    return new MockResponse().withWebSocketUpgrade(new okhttp3.WebSocketListener() {
                        @Override public void onMessage(okhttp3.WebSocket socket, String text) {
                            requests.add(new Request(req.path(), text, r.getHeaders()));
                        }

                        @Override public void onClosing(okhttp3.WebSocket socket, int code, String reason) {
                            socket.close(1000, null);
                        }
                    });
                }
                if (log) System.out.println(req + " -> " + (a == null ? 404 : a.status));
                if (a == null) return new MockResponse().setResponseCode(404);
                return new MockResponse().setResponseCode(a.status).setHeadersDelay(a.delayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
                        .setHeader("Content-Type", "application/json").setBody(a.body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /**
     * Answers {@code method path} (path without query) with {@code status} and {@code jsonBody}. A path
     * ending in {@code *} matches every path with that prefix; an exact path wins over a prefix, and a
     * later answer for the same route wins over an earlier one.
     */
    public Backend answer(String method, String path, int status, String jsonBody) {
        answers.add(new Answer(method.toUpperCase(), path, status, jsonBody == null ? "" : jsonBody));
        return this;
    }

    /** {@link #answer}, sent {@code delayMs} after the request came in (a screen that must be drawn first). */
    public Backend answerLater(String method, String path, int status, String jsonBody, long delayMs) {
        answer(method, path, status, jsonBody);
        answers.get(answers.size() - 1).delayMs = delayMs;
        return this;
    }

    private Answer find(String method, String path) {
        for (boolean prefix : new boolean[] {false, true})
            for (int i = answers.size() - 1; i >= 0; i--)
                if (answers.get(i).matches(method, path, prefix)) return answers.get(i);
        return null;
    }

    // the chat socket's side
    private final List<String> socketPaths = new CopyOnWriteArrayList<>();

    /**
     * Accepts web sockets at {@code path}; every text frame the app sends on one is recorded among the
     * requests as method "SOCKET", the frame as its body.
     */
    public Backend socket(String path) {
        socketPaths.add(path);
        return this;
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() { return new ArrayList<>(requests); }

    /** Base URL, e.g. http://127.0.0.1:40123/ */
    public String url() { return "http://127.0.0.1:" + server.getPort() + "/"; }

    public void shutdown() throws IOException { server.shutdown(); }

    @Override public void close() throws IOException { shutdown(); }

    /** Loads a JSON list of {method, path, status, body}; entries without a method are skipped. */
    public Backend load(String file) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(file))) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("method")) continue; // e.g. an {"about": ...} note
                JsonElement body = o.get("body");
                answer(o.get("method").getAsString(), o.get("path").getAsString(),
                        o.has("status") ? o.get("status").getAsInt() : 200,
                        body == null || body.isJsonNull() ? "" : body.toString());
            }
        }
        return this;
    }

    /** Serves the answers of a data file until killed: args = [answers.json] [port, 0 = free]. */
    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        if (args.length > 0) b.load(args[0]);
        b.log = true;
        b.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("backend stand-in at " + b.url());
        Thread.currentThread().join();
    }
}
