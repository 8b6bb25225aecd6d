package me.belnovo.zhibo.bean.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * 频道（按 cid）或点播剧集（按 pid + secId）的播放配置
 */
public class ChannelConfigBean {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "cid")
    private String cid;
    @DatabaseField(columnName = "pid")
    private String pid;
    @DatabaseField(columnName = "secId")
    private int secId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getSecId() {
        return secId;
    }
}
