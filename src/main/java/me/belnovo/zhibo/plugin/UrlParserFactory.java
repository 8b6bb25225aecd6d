package me.belnovo.zhibo.plugin;

import android.content.Context;

/**
 * 插件 jar 中的工厂类（类名为配置的 factoryClass，需有无参构造方法）
 */
public interface UrlParserFactory {
    UrlParser create(Context context);
}
