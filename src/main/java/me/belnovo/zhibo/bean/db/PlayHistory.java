package me.belnovo.zhibo.bean.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * 观看历史：直播频道（type 0，按 cid）或点播节目（type 1，按 pid）
 */
public class PlayHistory {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "cid")
    private String cid;
    @DatabaseField(columnName = "pid")
    private String pid;
    @DatabaseField
    private String typeid;
    @DatabaseField
    private String name;
    @DatabaseField
    private int type;
    @DatabaseField
    private String ep;
    @DatabaseField(columnName = "time")
    private long time;
    private String img;
    private String updateEp;

    public PlayHistory() {
    }

    public PlayHistory(String pid, String typeid, String name) {
        this.pid = pid;
        this.typeid = typeid;
        this.name = name;
        this.type = 1;
        this.time = System.currentTimeMillis();
    }

    public PlayHistory(String cid, String name) {
        this.cid = cid;
        this.name = name;
        this.type = 0;
        this.time = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public String getPid() {
        return pid;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUpdateEp() {
        return updateEp;
    }

    public void setUpdateEp(String updateEp) {
        this.updateEp = updateEp;
    }
}
