package me.belnovo.zhibo.utils.download;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private Map<String, File> fileParams;
    private Map<String, String> params = new LinkedHashMap<>();

    public String encodeParams(String str) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : this.params.entrySet()) {
            try {
                sb.append(((String) entry.getKey()) + "=" + URLEncoder.encode(((String) entry.getValue()).toString(), str));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public HttpParams addIntParam(String str, int i) {
        this.params.put(str, i + "");
        return this;
    }

    public HttpParams addFile(String str, File file) {
        if (this.fileParams == null) {
            this.fileParams = new LinkedHashMap<>();
        }
        if (!(file == null || str == null)) {
            this.fileParams.put(str, file);
        }
        return this;
    }

    public HttpParams addObjectParam(String str, Object obj) {
        if (!(obj == null || str == null)) {
            this.params.put(str, obj.toString());
        }
        return this;
    }

    public HttpParams addParam(String str, String str2) {
        if (!(str == null || str2 == null)) {
            this.params.put(str, str2);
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
