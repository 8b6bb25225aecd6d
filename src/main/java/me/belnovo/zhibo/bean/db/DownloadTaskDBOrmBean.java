package me.belnovo.zhibo.bean.db;

import store.DownloadInfo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * @usage:单个下载任务的DB Bean
 ***/

@DatabaseTable(tableName = "DownloadTaskDBOrmBean")
public class DownloadTaskDBOrmBean {

    private static final String TAG = "DownloadTaskDBOrmBean__";
    /**
     * Values stored in supportBreak: 0 means it is not yet known whether the download can resume
     * from an offset, 1 means it can, 2 means it cannot. These numbers are written to the
     * database, so renumbering them changes the meaning of existing rows.
     */
    public static final short UNKOWN_SUPPRT_BREAK = 0;
    public static final short SUPPRT_BREAK = 1;
    public static final short NOT_SUPPRT_BREAK = 2;
    /**
     * taskId is the table's primary key column, so each task id has at most one row.
     */
    @DatabaseField(columnName = "taskId", id = true)
    String taskId;
    @DatabaseField(columnName = "url")
    String url;

    @DatabaseField(columnName = "savePath")
    String savePath;


    @DatabaseField(columnName = "totalUrlNum")
    long totalUrlNum = 0;///*  任务总数(m3u8可能会有非常多)*/,

    @DatabaseField(columnName = "downloadedUrlNum")
    long downloadedUrlNum = 0;// /*已下载的任务数*/,

    @DatabaseField(columnName = "curUrlTotalLength")
    long curUrlTotalLength = 0;//  /*当前正在下载的url的总长度*/,

    @DatabaseField(columnName = "curUrlReadLength")
    long curUrlReadLength = 0;//  /*当前正在下载的url的已读取长度*/,

    @DatabaseField(columnName = "finalFilePath")
    String finalFilePath = "";   // /*最终文件路径*/

    @DatabaseField(columnName = "parsedData")
    String parsedData = "";

    @DatabaseField(columnName = "supportBreak")
    short supportBreak = UNKOWN_SUPPRT_BREAK;   //默认未知是否支持断点下载；



    /**
     * ORMLite builds rows read from the database through a no-argument constructor before filling
     * the annotated fields.
     */
    public DownloadTaskDBOrmBean() {

    }

    /**
     * fromDownloadTaskDB passes arguments by position, so reordering these parameters would
     * silently swap values such as the two length fields.
     */
    public DownloadTaskDBOrmBean(String taskId, String url, String savePath, long totalUrlNum, long downloadedUrlNum, long curUrlTotalLength, long curUrlReadLength, String finalFilePath, String parsedData, short supportBreak) {
        this.taskId = taskId;
        this.url = url;

        this.savePath = savePath;
        this.totalUrlNum = totalUrlNum;
        this.downloadedUrlNum = downloadedUrlNum;
        this.curUrlTotalLength = curUrlTotalLength;
        this.curUrlReadLength = curUrlReadLength;
        this.finalFilePath = finalFilePath;
        this.parsedData = parsedData;
        this.supportBreak = supportBreak;
    }


    /**
     * Field mapping: dir becomes savePath, totalCount and finishedCount become the URL counts,
     * fileLength and readLength become the current URL's total and read lengths, finalPath becomes
     * finalFilePath, playUrlJson becomes parsedData and rangeSupport becomes supportBreak.
     */
    public static DownloadTaskDBOrmBean fromDownloadTaskDB(DownloadInfo downloadInfo) {


        return new DownloadTaskDBOrmBean(downloadInfo.getTaskId(), downloadInfo.getUrl(), downloadInfo.getDir(), downloadInfo.getTotalCount(), downloadInfo.getFinishedCount(), downloadInfo.getFileLength(), downloadInfo.getReadLength(), downloadInfo.getFinalPath(), downloadInfo.getPlayUrlJson(), downloadInfo.getRangeSupport());
    }

    public long getCurUrlReadLength() {
        return curUrlReadLength;
    }

    public long getCurUrlTotalLength() {
        return curUrlTotalLength;
    }

    public long getDownloadedUrlNum() {
        return downloadedUrlNum;
    }

    public String getFinalFilePath() {
        return finalFilePath;
    }

    public String getParsedData() {
        return parsedData;
    }

    /**
     * Returns a fraction rather than a percentage. Each URL counts as one equal share, and the URL
     * in progress adds its partial share. Example: 10 URLs with 3 done and 500 of 2000 bytes read
     * gives 0.3 + 0.25 / 10 = 0.325. A zero URL count returns 0 instead of dividing by zero.
     */
    public double getPercent() {
        if (totalUrlNum == 0) {
            return 0;
        }
        // The double cast avoids long division, which would turn 3 / 10 into 0.
        double percentCompleted = downloadedUrlNum / (double) totalUrlNum;
        double percentCurrent = 0;
        // A zero total length, for example before the current URL's size is known, adds nothing
        // for the current URL instead of dividing by zero.
        if (curUrlTotalLength != 0) {
            percentCurrent = curUrlReadLength / (double) curUrlTotalLength / totalUrlNum;
        }
        return percentCompleted + percentCurrent;
    }

    public String getSavePath() {
        return savePath;
    }

    public short getSupportBreak() {
        return supportBreak;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getTotalUrlNum() {
        return totalUrlNum;
    }

    public String getUrl() {
        return url;
    }

    public void setCurUrlReadLength(long curUrlReadLength) {
        this.curUrlReadLength = curUrlReadLength;
    }

    public void setCurUrlTotalLength(long curUrlTotalLength) {
        this.curUrlTotalLength = curUrlTotalLength;
    }

    public void setDownloadedUrlNum(long downloadedUrlNum) {
        this.downloadedUrlNum = downloadedUrlNum;
    }

    public void setFinalFilePath(String finalFilePath) {
        this.finalFilePath = finalFilePath;
    }

    public void setParsedData(String parsedData) {
        this.parsedData = parsedData;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSupportBreak(short supportBreak) {
        this.supportBreak = supportBreak;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTotalUrlNum(long totalUrlNum) {
        this.totalUrlNum = totalUrlNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Inverse of fromDownloadTaskDB, using the same field mapping.
     */
    public DownloadInfo toDownloadTaskDB() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setTaskId(this.getTaskId());
        downloadInfo.setUrl(this.getUrl());
        downloadInfo.setDir(this.getSavePath());
        // The int casts keep only the low 32 bits, so URL counts above Integer.MAX_VALUE do not
        // survive the round trip.
        downloadInfo.setTotalCount((int) this.getTotalUrlNum());
        downloadInfo.setFinishedCount((int) this.getDownloadedUrlNum());
        downloadInfo.setFileLength(this.getCurUrlTotalLength());
        downloadInfo.setReadLength(this.getCurUrlReadLength());
        downloadInfo.setFinalPath(this.getFinalFilePath());
        downloadInfo.setPlayUrlJson(this.getParsedData());
        downloadInfo.setRangeSupport(this.getSupportBreak());
        return downloadInfo;
    }

    @Override
    public String toString() {
        return "DownloadTaskDBOrmBean{" +
                "taskId='" + taskId + '\'' +
                ", url='" + url + '\'' +
                ", savePath='" + savePath + '\'' +
                ", totalUrlNum=" + totalUrlNum +
                ", downloadedUrlNum=" + downloadedUrlNum +
                ", curUrlTotalLength=" + curUrlTotalLength +
                ", curUrlReadLength=" + curUrlReadLength +
                ", finalFilePath='" + finalFilePath + '\'' +
                ", parsedData='" + parsedData + '\'' +
                ", supportBreak=" + supportBreak +
                '}';
    }
}
