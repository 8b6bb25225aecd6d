package me.belnovo.zhibo.plugin;

import org.json.JSONObject;

/**
 * 解析插件（下载的 jar）实现的接口：把源地址解析为播放地址，结果格式见 LiveUrlBean
 */
public interface UrlParser {
    JSONObject parse(String url);
}
