package me.belnovo.zhibo.plugin;

/**
 * 已安装插件配置在 PrefsStore 中的键
 */
public interface UrlParserPlugin {
    String SHAREDPRE_VENDOR_AUTO_LIB_KEY = "vendor_auto_lib";
    String SHAREDPRE_SOURCE_AUTO_LIB_KEY = "source_auto_lib";
}
