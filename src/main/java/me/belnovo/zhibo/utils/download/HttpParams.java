/*
 * Collects string parameters and optional files in insertion-ordered maps and builds a URL-encoded
 * query from the string parameters. Null keys or values are ignored by every adder except
 * addIntParam.
 */
package me.belnovo.zhibo.utils.download;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    /**
     * This stays null until addFile is first called, so getFiles can return null; after any
     * addFile call it is a map, possibly empty.
     */
    private Map<String, File> fileParams;
    private Map<String, String> params = new LinkedHashMap<>();

    public String encodeParams(String charset) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            try {
                // Only values are encoded, not keys: {q: "a b", n: "1"} with UTF-8 gives
                // q=a+b&n=1.
                sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&");
        }
        if (sb.length() > 0) {
            // Drops the trailing ampersand; with no parameters the result is an empty string.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public HttpParams addIntParam(String key, int value) {
        this.params.put(key, value + "");
        return this;
    }

    public HttpParams addFile(String key, File file) {
        if (this.fileParams == null) {
            this.fileParams = new LinkedHashMap<>();
        }
        if (!(file == null || key == null)) {
            this.fileParams.put(key, file);
        }
        return this;
    }

    public HttpParams addObjectParam(String key, Object value) {
        if (!(value == null || key == null)) {
            this.params.put(key, value.toString());
        }
        return this;
    }

    public HttpParams addParam(String key, String value) {
        if (!(key == null || value == null)) {
            this.params.put(key, value);
        }
        return this;
    }

    public Map<String, File> getFiles() {
        return this.fileParams;
    }

    @Override
    public String toString() {
        return "HttpParams{paramsMap=" + this.params + ", filesMap=" + this.fileParams + '}';
    }
}
