package me.belnovo.zhibo.bean.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * 点播观看记录：看到哪一集、哪个位置
 */
public class DianBoHistory {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "programId")
    private String programId;
    @DatabaseField
    private long position;
    @DatabaseField
    private int ep_id;
    @DatabaseField
    private String ep_title;
    @DatabaseField
    private int ptypeid;
    @DatabaseField
    private short sourceid;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getEp_id() {
        return ep_id;
    }

    public void setEp_id(int ep_id) {
        this.ep_id = ep_id;
    }

    public String getEp_title() {
        return ep_title;
    }

    public void setEp_title(String ep_title) {
        this.ep_title = ep_title;
    }

    public int getPtypeid() {
        return ptypeid;
    }

    public void setPtypeid(int ptypeid) {
        this.ptypeid = ptypeid;
    }

    public short getSourceid() {
        return sourceid;
    }

    public void setSourceid(short sourceid) {
        this.sourceid = sourceid;
    }
}
