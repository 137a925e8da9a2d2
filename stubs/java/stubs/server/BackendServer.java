package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend: the stats, remote config, feedback and device token service that
 * ConfigFetcher talks to. A plain com.sun.net.httpserver server on 127.0.0.1 that answers from the
 * files of its data folder (stubs/server): config/ID.json holds the value of remote config ID,
 * stats batches and feedback are appended to reports.jsonl and feedback.jsonl, issued tokens are
 * kept in tokens.txt. Other parts add their endpoints to {@link #routes} (cloud face detection:
 * {@link FaceRoutes}; the material stores:
 * {@link StoreRoutes}); the files of its files/ folder are served as they are under /files/.
 *
 * <p>Start: {@code java -cp target/classes stubs.server.BackendServer [dataDir] [port]}
 * (defaults stubs/server and 8480, the port of the backend_url string resource).
 */
public class BackendServer {

    /**
     * One endpoint. Returns the reply body (sent with status 200), or null for 404.
     */
    public interface Route {
        String handle(BackendServer server, String method, Map<String, String> query, String body)
                throws IOException;
    }

    /**
     * Path to endpoint; a request goes to the route of its exact path.
     */
    public final Map<String, Route> routes = new LinkedHashMap<>();
    public final File dataDir;
    private HttpServer http;
    private int port;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        routes.put("/stats", (server, method, query, body) -> append("reports.jsonl", body));
        routes.put("/feedback", (server, method, query, body) -> append("feedback.jsonl", body));
        routes.put("/config", (server, method, query, body) -> readConfig(query.get("id")));
        routes.put("/token", (server, method, query, body) -> token(query.get("aid")));
        StoreRoutes.register(this);
        FaceRoutes.register(this);
    }

    /**
     * Starts listening on 127.0.0.1; port 0 picks a free port. Returns the port.
     */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        http.start();
        return this.port = http.getAddress().getPort();
    }

    /**
     * This server's own address, e.g. "http://127.0.0.1:8480", for replies that link back to it.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/files/")) {
            sendFile(exchange, exchange.getRequestURI().getPath().substring("/files/".length()));
            return;
        }
        String reply;
        int status = 200;
        try {
            Route route = routes.get(exchange.getRequestURI().getPath());
            // A multipart upload (an image) keeps its bytes, one char each.
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = readText(exchange.getRequestBody(), type != null && type.startsWith("multipart/")
                    ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            reply = route == null ? null : route.handle(this, exchange.getRequestMethod(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), body);
            if (reply == null) {
                status = 404;
                reply = "{\"error\":\"not found\"}";
            }
        } catch (RuntimeException | IOException e) {
            status = 500;
            reply = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Sends a file of the data folder's files/ folder as it is (zips, images), or 404.
     */
    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File file = new File(root, name).getCanonicalFile();
        byte[] bytes = file.getPath().startsWith(root.getPath() + File.separator) && file.isFile()
                ? Files.readAllBytes(file.toPath()) : null;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    /**
     * Appends the posted JSON as one line, stamped with the time it arrived.
     */
    private synchronized String append(String fileName, String body) throws IOException {
        if (body.trim().isEmpty()) {
            return null;
        }
        String line = "{\"received\":" + System.currentTimeMillis() + ",\"body\":"
                + body.replace('\n', ' ').replace('\r', ' ') + "}\n";
        try (OutputStream out = new FileOutputStream(new File(dataDir, fileName), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
        return "{\"ok\":true}";
    }

    private String readConfig(String id) throws IOException {
        File file = new File(new File(dataDir, "config"), id + ".json");
        if (id == null || !id.matches("[A-Za-z0-9_]+") || !file.isFile()) {
            return null;
        }
        String value = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return "{\"id\":\"" + id + "\",\"value\":" + quote(value) + "}";
    }

    /**
     * The token of the device with this Android id; a new one is issued and stored on its first
     * request.
     */
    private synchronized String token(String aid) throws IOException {
        if (aid == null || aid.isEmpty()) {
            return null;
        }
        File file = new File(dataDir, "tokens.txt");
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(" ");
                if (parts.length == 2 && parts[0].equals(aid)) {
                    return "{\"token\":" + quote(parts[1]) + "}";
                }
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((aid.replace(' ', '_') + " " + token + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return "{\"token\":" + quote(token) + "}";
    }

    public static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String readText(InputStream in, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8480;
        BackendServer server = new BackendServer(dataDir);
        port = server.start(port);
        System.out.println("Backend serving " + dataDir.getAbsolutePath() + " on http://127.0.0.1:" + port);
    }
}
