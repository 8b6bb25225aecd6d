package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** HTTP plumbing for StubServer: request parameters, multipart parts, resources, byte answers with Range. */
final class Http {
    private Http() {}

    /** One request: query-string and body parameters merged (body wins), plus uploaded file parts. */
    static final class Req {
        final String path, remoteIp;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
            if (type.toLowerCase().startsWith("multipart/form-data") && b.find()) parseMultipart(body, b.group(1));
            else parseForm(new String(body, StandardCharsets.UTF_8));
        }

        String s(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        long l(String key, long dflt) {
            try {
                return Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        int i(String key, int dflt) {
            return (int) l(key, dflt);
        }

        private void parseForm(String text) {
            if (text == null || text.isBlank()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty() || eq == 0) continue;
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** Parts are "--boundary CRLF headers CRLF CRLF content CRLF", ended by "--boundary--". */
        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2, next = indexOf(body, delim, start);
                if (next < 0 || body[start - 2] == '-') break;
                int head = indexOf(body, blank, start);
                if (head >= 0 && head < next) {
                    String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                    byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                    String name = attr(headers, "name"), file = attr(headers, "filename");
                    if (name != null && file != null) files.put(name, content);
                    else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String headers, String key) {
            Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** A resource from the classpath root, else from stubs/server/ under the working directory; null if absent. */
    static byte[] load(String name) throws IOException {
        if (name.contains("..") || name.startsWith("/") || name.contains("\\")) return null;
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        Path file = Path.of("stubs", "server", name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    /** Sends a whole file, or the part asked for by "Range: bytes=a-b" (206), or 416 for a range past the end. */
    static void sendFile(HttpExchange ex, String name, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, type(name), bytes);
            return;
        }
        long len = bytes.length, from, to;
        if (m.group(1).isEmpty()) {                       // "bytes=-n": the last n bytes
            from = Math.max(0, len - Long.parseLong(m.group(2)));
            to = len - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
        }
        if (from >= len || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        send(ex, 206, type(name), Arrays.copyOfRange(bytes, (int) from, (int) to + 1));
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "ts": return "video/mp2t";
            case "mp4": return "video/mp4";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "apk": return "application/vnd.android.package-archive";
            case "json": return "application/json; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
