package me.belnovo.zhibo.bean.live;

/**
 * 直播解析插件 jar 的配置（/m/params 的 liveJar）
 */
public class LiveJarBean {
    public short vendorId;
    public int version;
    public String url;
    public String factoryClass;
    public String headerJSON;
    public String soPath;
}
