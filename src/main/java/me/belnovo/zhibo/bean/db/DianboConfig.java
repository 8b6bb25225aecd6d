package me.belnovo.zhibo.bean.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * 点播节目的用户配置：跳过片头片尾的位置、剧集排序
 */
public class DianboConfig {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "programId")
    private String programId;
    @DatabaseField(columnName = "startPlayPosition")
    private long startPlayPosition;
    @DatabaseField(columnName = "epSortType")
    private int epSortType;
    @DatabaseField(columnName = "endPlayPosition")
    private long endPlayPosition;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public long getStartPlayPosition() {
        return startPlayPosition;
    }

    public void setStartPlayPosition(long startPlayPosition) {
        this.startPlayPosition = startPlayPosition;
    }

    public int getEpSortType() {
        return epSortType;
    }

    public void setEpSortType(int epSortType) {
        this.epSortType = epSortType;
    }

    public long getEndPlayPosition() {
        return endPlayPosition;
    }

    public void setEndPlayPosition(long endPlayPosition) {
        this.endPlayPosition = endPlayPosition;
    }
}
