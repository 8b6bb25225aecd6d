package me.belnovo.zhibo.plugin;

import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.Map;

/**
 * 需要容器及附加参数进行解析的插件
 */
public interface UrlParser3 extends UrlParser {
    JSONObject parse(String url, ViewGroup container, Map<String, Object> params);
}
