package me.belnovo.zhibo.plugin;

import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * 需要一个容器（如 WebView 的父布局）进行解析的插件
 */
public interface UrlParser2 extends UrlParser {
    JSONObject parse(String url, ViewGroup container);
}
