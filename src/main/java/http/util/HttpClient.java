/*
 * Sends HTTP GET requests through HttpURLConnection. fetchResponse reads only the response
 * metadata, while fetchString downloads the body through fetchBytes. Both request paths reset the
 * default TLS factory, apply the caller's headers and add a default User-Agent when none is given.
 * Both use 5-second connect and read timeouts and follow 301 and 302 redirects by calling
 * themselves with the Location URL and the same headers. Any other code that is not 200 throws,
 * and the finally block disconnects the connection on both success and failure.
 */
package http.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import log.Logger;
import app.resolve.UrlResolver;

public class HttpClient {

    /**
     * Default User-Agent, used when the header map has no "User-Agent" key. It is public and can
     * be reassigned at runtime.
     */
    public static String userAgent;

    static {
        userAgent = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36";
    }

    /**
     * Returns the content type, the length and the Content-Disposition header for a URL without
     * reading the body.
     */
    public static UrlResolver.ResourceInfo fetchResponse(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = null;
        URL u = new URL(url);
        UrlResolver.ResourceInfo resourceInfo = null;

        try {
            setupDefaultTls();
            conn = (HttpURLConnection) u.openConnection();
            //添加自定义头
            if (null != headers && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Only an exact "User-Agent" key counts as the caller's own value; in every other case
            // the default userAgent is set.
            if (headers == null || !headers.containsKey("User-Agent")) {
                conn.setRequestProperty("User-Agent", userAgent);
            }

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            conn.connect();

            int code = conn.getResponseCode();

            // Only 301 and 302 are followed; other 3xx codes, such as 303 or 307, go to the error
            // branch. The recursive call opens a new connection, and this one is disconnected by
            // the finally block when the call returns.
            if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = conn.getHeaderField("Location");

                // A missing or empty Location cannot be followed, so the redirect becomes an
                // error.
                if (null == location || location.length() <= 0) {
                    throw new Exception("ret code " + code + ",but no location");
                }

                Logger.log("redirec to new url:" + location, "info");
                return fetchResponse(location, headers);
            } else if (code == HttpURLConnection.HTTP_OK) {
                String contentDisposition = conn.getHeaderField("Content-Disposition");
                resourceInfo = new UrlResolver.ResourceInfo();
                resourceInfo.contentType = conn.getContentType();
                // getContentLength returns an int and gives -1 when the server sends no length.
                resourceInfo.contentLength = conn.getContentLength();
                // fileName holds the whole Content-Disposition header value, not a parsed name, or
                // an empty string when the header is absent.
                resourceInfo.fileName = contentDisposition == null ? "" : contentDisposition;
                // Each recursive call sets its own URL, so this records the final URL after all
                // redirects.
                resourceInfo.url = url;
            } else {
                throw new Exception("Return code: " + code);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resourceInfo;
    }

    /**
     * Decodes the downloaded bytes and uses UTF-8 when encoding is null.
     */
    public static String fetchString(String url, Map<String, String> customHeaders, String encoding) throws Exception {
        byte[] data = fetchBytes(url, customHeaders);
        return new String(data, encoding == null ? "utf-8" : encoding);
    }

    /**
     * Installs a newly initialised TLS context as the process-wide default for HttpsURLConnection
     * before every request. Failures are only logged, so the previous default stays in place.
     */
    public static void setupDefaultTls() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null managers keep the platform's default certificate checks
            sc.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception ex) {
            Logger.log(StackTraces.stackTraceToString(ex), "warn");
        }
    }

    /**
     * Downloads the whole response body into memory and unzips it when the server marks it as
     * gzip.
     */
    private static byte[] fetchBytes(String urlString, Map<String, String> customHeaders) throws Exception {
        HttpURLConnection conn = null;
        URL u = new URL(urlString);
        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            setupDefaultTls();
            conn = (HttpURLConnection) u.openConnection();
            //添加自定义头
            if (null != customHeaders && !customHeaders.isEmpty()) {
                for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (customHeaders == null || !customHeaders.containsKey("User-Agent")) {
                conn.setRequestProperty("User-Agent", userAgent);
            }

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            conn.connect();

            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = conn.getHeaderField("Location");

                if (null == location || location.length() <= 0) {
                    throw new Exception("ret code " + code + ",but no location");
                }

                Logger.log("redirec to new url:" + location, "info");
                return fetchBytes(location, customHeaders);
            } else if (code == HttpURLConnection.HTTP_OK) {
                byte[] data;
                String contentEncoding = conn.getHeaderField("Content-Encoding");
                InputStream i = conn.getInputStream();

                // Only a gzip Content-Encoding is unwrapped; bodies with any other encoding are
                // returned exactly as received.
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    i = new GZIPInputStream(i);
                }

                in = new BufferedInputStream(i);
                out = new ByteArrayOutputStream();
                FileUtils.copyStream(in, out);

                data = out.toByteArray();
                // Returning from inside try still runs the finally block, which closes the streams
                // and disconnects after toByteArray has copied the data.
                return data;
            } else {
                throw new Exception("Return code: " + code);
            }
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
