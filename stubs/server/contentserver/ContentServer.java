// Stand-in for the app's content server (the API that ApiRequest calls): answers only the paths the app calls, computed from each request and what earlier requests stored. Run: java stubs/server/contentserver/ContentServer.java PORT
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ContentServer {
    private static final String JSON = "application/json; charset=utf-8";

    private record Stored(byte[] body, String type) {}

    /** issueId is kept as raw JSON; pages as the raw JSON elements of the array. */
    private record PageSet(String id, String issueId, List<String> pages) {}

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Stored> store = new ConcurrentHashMap<>();
    private final Map<String, PageSet> pageSets = new ConcurrentHashMap<>();
    private final AtomicInteger pageSetCounter = new AtomicInteger();

    /** Request headers of the most recent request, as HttpExchange gives them. */
    public volatile Map<String, List<String>> lastHeaders = Map.of();

    private ContentServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        ContentServer cs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("listening on http://127.0.0.1:" + cs.port() + "/");
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ContentServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ContentServer cs = new ContentServer(http);
        http.createContext("/", cs::handle);
        http.setExecutor(cs.executor);
        http.start();
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            lastHeaders = ex.getRequestHeaders();
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "").replaceAll("/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            switch (ex.getRequestMethod()) {
                case "PUT" -> {
                    store.put(path, new Stored(body, ex.getRequestHeaders().getFirst("Content-Type")));
                    send(ex, 204, null, null);
                }
                case "POST" -> {
                    if (path.equals("pagesets")) createPageSet(ex, new String(body, UTF_8));
                    else notFound(ex);
                }
                case "GET" -> get(ex, path);
                default -> notFound(ex);
            }
        } catch (RuntimeException e) {
            json(ex, 400, "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}");
        } finally {
            ex.close();
        }
    }

    private void createPageSet(HttpExchange ex, String body) throws IOException {
        List<String> members = split(body);
        String issueId = "null";
        List<String> pages = List.of();
        for (int i = 0; i + 1 < members.size(); i += 2) {
            if (members.get(i).equals("\"issueId\"")) issueId = members.get(i + 1);
            if (members.get(i).equals("\"pages\"")) pages = split(members.get(i + 1));
        }
        String id = "ps" + pageSetCounter.incrementAndGet();
        pageSets.put(id, new PageSet(id, issueId, pages));
        json(ex, 200, "{\"id\":" + quote(id) + "}");
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        String[] seg = path.split("/");
        if (seg[0].equals("pagesets") && (seg.length == 2 || seg.length == 3 && seg[2].equals("directlink"))) {
            PageSet ps = pageSets.get(seg[1]);
            if (ps == null) {
                notFound(ex);
                return;
            }
            String pages = String.join(",", ps.pages().stream().map(p -> p.replace("\"", "")).toList());
            String link = quote(base + "pagesets/" + ps.id() + "?pages=" + pages);
            if (seg.length == 3) {
                json(ex, 200, "{\"link\":" + link + "}");
            } else {
                json(ex, 200, "{\"id\":" + quote(ps.id()) + ",\"issueId\":" + ps.issueId()
                        + ",\"pages\":[" + String.join(",", ps.pages()) + "],\"link\":" + link + "}");
            }
        } else if (seg.length == 4 && seg[0].equals("v1") && seg[1].equals("articles") && seg[3].equals("directlink")) {
            json(ex, 200, "{\"link\":" + quote(base + "articles/" + seg[2]) + "}");
        } else if (seg.length == 4 && seg[0].equals("social") && seg[1].equals("profiles") && seg[3].equals("feed")) {
            feed(ex, path);
        } else if (store.containsKey(path)) {
            Stored s = store.get(path);
            send(ex, 200, s.type() != null ? s.type() : "application/json", s.body());
        } else {
            notFound(ex);
        }
    }

    /** Pages over the stored JSON array: token is an offset, forward=false pages backwards from it. */
    private void feed(HttpExchange ex, String path) throws IOException {
        Stored stored = store.get(path);
        if (stored == null) {
            notFound(ex);
            return;
        }
        List<String> items = split(new String(stored.body(), UTF_8));
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int n = items.size();
        boolean forward = "true".equals(q.get("forward"));
        String t = q.getOrDefault("token", "");
        int token = Math.max(0, Math.min(n, t.isEmpty() ? (forward ? 0 : n) : Integer.parseInt(t)));
        int size = Math.max(0, Integer.parseInt(q.getOrDefault("pageSize", "20")));
        int from = forward ? token : Math.max(0, token - size);
        int to = forward ? Math.min(n, token + size) : token;
        int next = forward ? to : from;
        json(ex, 200, "{\"items\":[" + String.join(",", items.subList(from, to)) + "],\"token\":\"" + next + "\"}");
    }

    /**
     * Splits the top level of a JSON array or object into raw JSON texts: array elements,
     * or alternating keys and values for an object. Nesting and strings with escapes are skipped over.
     */
    static List<String> split(String json) {
        String s = json.strip();
        List<String> out = new ArrayList<>();
        if (s.length() < 2) return out;
        int depth = 0;
        int start = 1;
        boolean inString = false;
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (depth == 0 && (c == ',' || c == ':')) {
                out.add(s.substring(start, i).strip());
                start = i + 1;
            }
        }
        String last = s.substring(start, s.length() - 1).strip();
        if (!last.isEmpty() || !out.isEmpty()) out.add(last);
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, "{\"error\":\"not found\"}");
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, JSON, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) ex.getResponseBody().write(body);
    }
}
