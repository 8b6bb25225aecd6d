package me.belnovo.zhibo.bean;

/**
 * 直播数据已更新（code 1），tab 为刷新类型
 */
public class LiveDataEvent {
    private int code;
    private int tab;

    public LiveDataEvent(int code, int tab) {
        this.code = code;
        this.tab = tab;
    }

    public int getCode() {
        return code;
    }

    public int getTab() {
        return tab;
    }
}
