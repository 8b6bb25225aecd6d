/*
 * Stores one episode download as an ORMLite-mapped record, with program and episode metadata, the
 * download URL and header, a status code, quality, percent and file size. Besides the
 * database-generated id, an episode is identified by a Key built from secId, programId and typeId.
 * getKey builds that Key lazily and caches it. update overwrites a fixed subset of fields from
 * another bean and leaves the identity and task fields untouched.
 */
package me.belnovo.zhibo.bean.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import me.belnovo.zhibo.utils.LogUtils;

public class EpiDownloadTaskDBBean {

    private static final String TAG = "EpiDownloadTaskDBBean";
    /**
     * These integers are what download_status persists, so existing rows depend on their numeric
     * values staying the same.
     */
    public static final int STATUS_NA = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_PARSING = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_PAUSED = 6;
    public static final int STATUS_NETWORK_UNAVAILABLE = 7;
    /*
     *  0: std
     *  1: hd
     *  2: shd
     *
     *  */

    public static final int QUALITY_STD = 0;
    public static final int QUALITY_HD = 1;
    public static final int QUALITY_SHD = 2;

    /**
     * With generatedId the database assigns the id on insert, so a bean built with the no-arg
     * constructor holds 0 until ORMLite fills it after creation.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * 电视剧名
     */
    @DatabaseField(columnName = "programName")
    private String programName;
    /**
     * 每集名
     */
    @DatabaseField(columnName = "epiTitle")
    private String epiTitle;
    /**
     * 缩略图
     */
    @DatabaseField(columnName = "thumb")
    private String thumb;
    /**
     * 电视剧Id
     */
    @DatabaseField(columnName = "programId")
    private String programId;

    /**
     * typeId has no column comment of its own; it is one of the three parts of Key.
     */
    @DatabaseField(columnName = "typeId")
    private String typeId;
    /**
     * 下载url
     */
    @DatabaseField(columnName = "url")
    private String url;
    /**
     * 每集的头部信息
     */
    @DatabaseField(columnName = "header")
    private String header;
    /**
     * 每集Id
     */
    @DatabaseField(columnName = "secId")
    private int secId;
    /**
     * 插入时间
     */
    @DatabaseField(columnName = "insert_time")
    private long insert_time;
    /**
     * 任务Id
     */
    @DatabaseField(columnName = "task_id")
    private String task_id;
    /**
     * 下载状态
     * 0：无效
     * 1: pending  下载在队列中
     * 2：parsing
     * 3: downloading
     * 4： success
     * 5：error
     * 6：暂停
     * 7：网络不可用
     * <p/>
     * 数据库默认0(STATUS_NA)：增加枚举的时候注意顺序
     */
    @DatabaseField(columnName = "download_status")
    private int download_status = STATUS_NA;

    /**
     * 本地缓存视频的本地文件路径
     */
    @DatabaseField(columnName = "filePath")
    private String filePath;

    /**
     * 0:标清  1:高清 2:超清
     */
    @DatabaseField(columnName = "quality")
    private int quality;

    /**
     * Stored as plain text; update does not copy it.
     */
    @DatabaseField(columnName = "vodDatasBean")
    private String vodDatasBean;

    /**
     * Stored as an int; update does not copy it.
     */
    @DatabaseField(columnName = "percent")
    private int percent;

    @DatabaseField(columnName = "file_size")
    private long file_size;//文件大小

    /**
     * The key has no DatabaseField annotation, so it is never persisted. Rows loaded from the
     * database start with a null key until getKey builds one.
     */
    private Key key = null;

    /**
     * ORMLite needs this no-argument constructor to create objects when reading rows.
     */
    public EpiDownloadTaskDBBean() {
    }

    /**
     * Value object for an episode's identity. equals and hashCode use the same three fields, so
     * instances behave correctly as HashMap keys or in sets.
     */
    public static class Key implements Serializable {
        public int secId;
        public String programId = "";
        public String typeId = "";

        public Key(int secId, String programId, String typeId) {
            this.secId = secId;
            this.programId = programId;
            this.typeId = typeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass() rather than using instanceof means an instance of a subclass
            // never equals a plain Key.
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            // TextUtils.equals treats two null strings as equal, which matches hashCode mapping
            // null to 0.
            return secId == key.secId && TextUtils.equals(programId, key.programId) && TextUtils.equals(typeId, key.typeId);

        }

        @Override
        public int hashCode() {
            // Example: secId 5 with both strings null hashes to 5 * 31 * 31 = 4805.
            int result = secId;
            result = 31 * result + (programId != null ? programId.hashCode() : 0);
            result = 31 * result + (typeId != null ? typeId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Key{" +
                    "secId=" + secId +
                    ", programId='" + programId + '\'' +
                    ", typeId='" + typeId + '\'' +
                    '}';
        }
    }

    public int getDownload_status() {
        return download_status;
    }

    public String getEpiTitle() {
        return epiTitle;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getHeader() {
        return header;
    }

    public int getId() {
        return id;
    }

    public long getInsert_time() {
        return insert_time;
    }

    /***
     * key由secId,programId,typeId 组成。
     * */
    public Key getKey() {
        // The Key is a snapshot of the fields at first call. A later setSecId, setProgramId or
        // setTypeId does not refresh the cached key; only setKey replaces it.
        if (key == null) {
            key = new Key(secId, programId, typeId);
        }
        return key;
    }

    public int getPercent() {
        return percent;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public int getQuality() {
        return quality;
    }

    public int getSecId() {
        return secId;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUrl() {
        return url;
    }

    public String getVodDatasBean() {
        return vodDatasBean;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public void setEpiTitle(String epiTitle) {
        this.epiTitle = epiTitle;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    /**
     * Replaces the cached key as given, without checking it against secId, programId or typeId.
     */
    public void setKey(Key key) {
        this.key = key;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSecId(int secId) {
        this.secId = secId;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVodDatasBean(String vodDatasBean) {
        this.vodDatasBean = vodDatasBean;
    }

    @Override
    public String toString() {
        return "EpiDownloadTaskDBBean{" +
                "id=" + id +
                ", programName='" + programName + '\'' +
                ", epiTitle='" + epiTitle + '\'' +
                ", thumb='" + thumb + '\'' +
                ", programId='" + programId + '\'' +
                ", typeId='" + typeId + '\'' +
                ", url='" + url + '\'' +
                ", insert_time=" + insert_time +
                ", task_id='" + task_id + '\'' +
                ", download_status=" + download_status +
                ", filePath='" + filePath + '\'' +
                ", secId=" + secId +
                ", quality=" + quality +
                ", vodDatasBean='" + vodDatasBean + '\'' +
                ", percent=" + percent +
                ", file_size=" + file_size +
                ", header='" + header + '\'' +
                ", key=" + key +
                '}';
    }

    /**
     * Copies programName, epiTitle, thumb, url, insert_time, download_status, filePath, file_size
     * and header. It leaves id, secId, programId, typeId, task_id, quality, vodDatasBean, percent
     * and the cached key as they are. A null argument is logged and leaves this bean unchanged.
     */
    public void update(EpiDownloadTaskDBBean epiDownloadBean) {
        if(epiDownloadBean == null){
            LogUtils.logError(TAG,"epiDownloadBean = null !, changeStatus failed !" + this.toString());
            return;
        }

        this.programName =epiDownloadBean.getProgramName();
        this.epiTitle = epiDownloadBean.getEpiTitle();
        this.thumb = epiDownloadBean.getThumb();
        this.url = epiDownloadBean.getUrl();
        this.insert_time = epiDownloadBean.getInsert_time();
        this.download_status = epiDownloadBean.getDownload_status();
        this.filePath = epiDownloadBean.getFilePath();
        this.file_size = epiDownloadBean.getFile_size();
        this.header = epiDownloadBean.getHeader();
        LogUtils.logError(TAG,"epiDownloadBean was updated ! "+this.toString());
    }
}
