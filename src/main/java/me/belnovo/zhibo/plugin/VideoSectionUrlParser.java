package me.belnovo.zhibo.plugin;

import java.util.Map;

/**
 * 分段视频的解析插件：按段取地址，并接收播放结果
 */
public interface VideoSectionUrlParser extends UrlParser {
    String getVideoUrl(String sectionUrl) throws InterruptedException;

    void setPlayState(Map<String, Object> extras, String url, boolean ready);
}
