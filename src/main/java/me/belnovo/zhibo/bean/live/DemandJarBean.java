package me.belnovo.zhibo.bean.live;

/**
 * 点播解析插件 jar 的配置（/m/params 的 sourceJar）
 */
public class DemandJarBean {
    public short vendorId;
    public int version;
    public String url;
    public String factoryClass;
    public String headerJSON;
}
