// Stand-in for the app's backend (not the real server): the HTTP side. Routes by the last path segment
// (any host/prefix, e.g. /vs/index.php/login_check) to Backend, replies JSON; /store/apps/details serves
// a store page whose 8th ".hAyfc .htlgb" element holds the version from the data file.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public final class StandInServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Backend backend;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(HttpServer http, ExecutorService executor, State state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.backend = new Backend(state);
    }

    /** Starts on the port (0 = a free one) with the data file from State.defaultDataFile(). */
    public static StandInServer start(int port) throws IOException {
        return start(port, State.defaultDataFile());
    }

    public static StandInServer start(int port, Path dataFile) throws IOException {
        State state;
        try {
            state = State.load(dataFile);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad data file " + dataFile + ": " + e, e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, executor, state);
        http.createContext("/", server::serve);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The URLs (path and query) of the requests served so far, as a server's access log has them. */
    public List<String> requests() { return requests; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/store/apps/details")) {
                String version;
                synchronized (state) { version = state.storeVersion; }
                send(ex, 200, "text/html", storePage(version));
                return;
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            // Store-page requests return above, so they never appear in requests(), and POST
            // bodies are not recorded.
            requests.add(ex.getRequestURI().toString());
            if ("POST".equals(ex.getRequestMethod())) {   // requests that carry a password come as form posts
                try (InputStream in = ex.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
                }
            }
            JSONObject reply;
            try {
                synchronized (state) { reply = backend.handle(endpoint, params); }
            } catch (Exception e) {
                send(ex, 500, "application/json", "{\"response\":{\"error_code\":\"9999\",\"error_message\":\"Server error\"}}");
                return;
            }
            if (reply == null) {
                send(ex, 404, "application/json", "{\"response\":{\"error_code\":\"404\",\"error_message\":\"Unknown endpoint\"}}");
            } else {
                send(ex, 200, "application/json", reply.toString());
            }
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Eight "Additional information" cells like the store's; the 8th ("Current Version") holds the version. */
    private static String storePage(String version) {
        String[] labels = {"Updated", "Size", "Installs", "Requires Android", "Content Rating",
                "Interactive Elements", "Offered By", "Current Version"};
        String[] values = {"January 15, 2024", "8.2M", "1,000+", "4.1 and up", "Everyone", "Users Interact",
                "V-Solution", version.replace("&", "&amp;").replace("<", "&lt;")};
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>V-Solution - Apps on the store (stand-in)</title></head><body>\n");
        for (int i = 0; i < labels.length; i++) {
            b.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(labels[i])
                    .append("</div><span class=\"htlgb\">").append(values[i]).append("</span></div>\n");
        }
        return b.append("</body></html>\n").toString();
    }
}
