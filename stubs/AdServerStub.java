// Stand-in for the ad server, which is an outside ad service and is not rebuilt here. A small
// HTTP server on 127.0.0.1 that answers each path with the body a test or try gave it for that
// path (404 for any other), and keeps every request it gets for the caller to read.
package com.ralrelio.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServerStub {
    /** One request: its path with any query, and its body. */
    public static final class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();

    /** Starts on 127.0.0.1, on the given port (0 for any free one). */
    public AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toString(StandardCharsets.UTF_8);
            }
            synchronized (requests) {
                requests.add(new Request(exchange.getRequestURI().toString(), body));
            }
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** The address to give AdConfig.setServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers path with body from now on. */
    public void answer(String path, String body) {
        answers.put(path, body);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The first request whose path starts with prefix, or null. */
    public Request find(String prefix) {
        for (Request request : requests()) {
            if (request.path.startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }
}
