package me.belnovo.zhibo.bean;

/**
 * 搜索历史中的一个关键词
 */
public class SearchHistory {
    private String key;
    private long time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
