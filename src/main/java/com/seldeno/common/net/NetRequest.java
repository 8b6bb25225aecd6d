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
 * 参数与返回内容以明文（UTF-8）传输；encrypt 为 true 时用 {@link Codec#instance} 编码参数值、解码返回内容.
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
        Map<String, String> all = allParams(encrypt);
        return toResult(request(OP.POST, url, all, null, null), encrypt);
    }

    public Map<String, Object> request(String url, FormFile[] files) throws InterruptedException {
        return toResult(postFiles(url, Arrays.asList(files), allParams(false), null, null), false);
    }

    private Map<String, String> allParams(boolean encrypt) {
        Map<String, String> all = new LinkedHashMap<>();
        synchronized (commonParams) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    all.put(entry.getKey(), entry.getValue());
                }
            }
        }
        all.putAll(params);
        if (encrypt && Codec.instance != null) {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                entry.setValue(Codec.instance.encodeString(entry.getValue()));
            }
        }
        return all;
    }

    private Map<String, Object> toResult(Pair<Integer, InputStream> response, boolean encrypt) {
        Map<String, Object> result = new HashMap<>();
        try {
            if (response.first != 200 || response.second == null) {
                result.put("errno", String.valueOf(response.first));
                return result;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(response.second, out);
            byte[] body = out.toByteArray();
            if (encrypt && Codec.instance != null) {
                body = Codec.instance.decode(body);
            }
            result.put("errno", "0");
            result.put("content", new String(body, "UTF-8"));
        } catch (Exception e) {
            result.put("errno", "-3");
        } finally {
            disconnect();
        }
        return result;
    }
}
