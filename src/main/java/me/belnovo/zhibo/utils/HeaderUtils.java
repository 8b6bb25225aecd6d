package me.belnovo.zhibo.utils;

import java.util.HashMap;
import java.util.Map;

import me.belnovo.zhibo.model.VideoSourceManager;

public class HeaderUtils {
    /**
     * Returns the entry's own headers, or default player headers when it has none.
     */
    public static Map<String, String> getHeaders(VideoSourceManager.VideoUrlEntry entry) {
        Map<String, String> headers;
        // The entry's map is returned as is. The default map is new on each call, so callers can
        // change it freely.
        if (entry != null && entry.headers != null) {
            headers = entry.headers;
        } else {
            headers = new HashMap<>();
            headers.put("User-Agent", "Lavf/57.71.100");
            headers.put("Accept", "*/*");
            headers.put("Icy-MetaData", "1");
        }
        return headers;
    }
}
