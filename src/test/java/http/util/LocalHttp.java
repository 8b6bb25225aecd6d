package http.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test HTTP server on 127.0.0.1: serves {@link #files} by path, answers "Range: bytes=N-" with 206, else 404. */
public class LocalHttp implements AutoCloseable {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** "path bytes=N-" of every Range request answered with 206. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    public volatile boolean rangeSupport = true;
    /** When set, requests without this Referer are answered 403. */
    public volatile String referer;
    private final HttpServer server;

    public LocalHttp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public LocalHttp put(String path, String body) {
        files.put(path, body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = files.get(path);
        String range = ex.getRequestHeaders().getFirst("Range");
        try (ex) {
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (referer != null && !referer.equals(ex.getRequestHeaders().getFirst("Referer"))) {
                ex.sendResponseHeaders(403, -1);
                return;
            }
            int from = 0;
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t");
            if (range != null && rangeSupport) {
                ranges.add(path + " " + range);
                from = Integer.parseInt(range.replaceAll("\\D", ""));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                ex.sendResponseHeaders(206, body.length - from);
            } else {
                ex.sendResponseHeaders(200, body.length);
            }
            OutputStream out = ex.getResponseBody();
            out.write(body, from, body.length - from);
        } catch (IOException clientLeft) {
            // HttpClient.fetchResponse reads only the headers
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
