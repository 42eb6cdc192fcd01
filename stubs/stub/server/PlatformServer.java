package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import prj.iyinghun.platform.sdk.manager.COMMON_URL;

/**
 * Stand-in for the platform's servers (sign-in, pay, statistics, heartbeat, crash collection):
 * one small HTTP server on 127.0.0.1 at a free port. {@link #start()} starts it once and points
 * COMMON_URL's domain fields at it; that must happen before COMMON_URL.URL is first used. Each
 * area's endpoints are in a class of its own beside this one. Every request is recorded, so a
 * test or an example can read back what the SDK sent.
 */
public class PlatformServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw query text (statistics send Base64 protobuf as the whole query). */
        public final String query;
        /** Query parameters and form fields, decoded. */
        public final Map<String, String> params;

        Request(String method, String path, String query, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + params;
        }
    }

    /** An answer: HTTP status, content type and body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** Answers the requests to one path. */
    public interface Endpoint {
        Reply answer(Request request) throws Exception;
    }

    private static PlatformServer instance;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server (once per process) and points the SDK's domains at it. */
    public static synchronized PlatformServer start() throws Exception {
        if (instance == null) {
            instance = new PlatformServer();
            String url = instance.url();
            COMMON_URL.SDK_OAUTH_DOMAIN_NAME = url;
            COMMON_URL.SDK_PAY_DOMAIN_NAME = url;
            COMMON_URL.SDK_TJ_DOMAIN_NAME = url;
            COMMON_URL.SDK_HEART_DOMAIN_NAME = url;
            COMMON_URL.SDK_BN_TJ_DOMAIN_NAME = url;
        }
        return instance;
    }

    private PlatformServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        CoreEndpoints.register(this);
        PayEndpoints.register(this);
        RealNameEndpoints.register(this);
        ReportEndpoints.register(this);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The requests so far whose path starts with pathPrefix, oldest first. */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.startsWith(pathPrefix)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new LinkedHashMap<>();
            decodeForm(query, params);
            decodeForm(readBody(exchange.getRequestBody()), params);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, params);
            requests.add(request);
            Endpoint endpoint = endpoints.get(request.path);
            Reply reply = endpoint == null ? Reply.status(404) : endpoint.answer(request);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client is gone
            }
        } finally {
            exchange.close();
        }
    }

    private static String readBody(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Adds the key=value pairs of a form or query text; a part without '=' is left out. */
    private static void decodeForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
