package com.seldeno.common.net;

import android.util.Pair;

import com.seldeno.common.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 向服务器 POST 表单参数，返回 {"errno": "0" 表示成功（否则为错误码）, "content": 返回内容}.
 * {@link #commonParams} 中的公共参数随每个请求发送.
 * 参数与返回内容以明文（UTF-8）传输：加密用的原生编解码库（libtruss）不在，调用方也都传 encrypt=false.
 */
public class NetRequest extends SimpleHttpUtil {

    public static final Map<String, String> commonParams = new HashMap<>();

    private final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void addParams(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
    }

    public Map<String, Object> request(String url, boolean encrypt) throws InterruptedException {
        return toResult(request(OP.POST, url, allParams(), null, null));
    }

    public Map<String, Object> request(String url, FormFile[] files) throws InterruptedException {
        return toResult(postFiles(url, Arrays.asList(files), allParams(), null, null));
    }

    private Map<String, String> allParams() {
        Map<String, String> all = new LinkedHashMap<>();
        synchronized (commonParams) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    all.put(entry.getKey(), entry.getValue());
                }
            }
        }
        all.putAll(params);
        return all;
    }

    private Map<String, Object> toResult(Pair<Integer, InputStream> response) {
        Map<String, Object> result = new HashMap<>();
        try {
            if (response.first != 200 || response.second == null) {
                result.put("errno", String.valueOf(response.first));
                return result;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(response.second, out);
            result.put("errno", "0");
            result.put("content", new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            result.put("errno", "-3");
        } finally {
            disconnect();
        }
        return result;
    }
}
