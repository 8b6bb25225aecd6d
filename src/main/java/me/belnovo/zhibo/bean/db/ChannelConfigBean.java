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

    public void setSecId(int secId) {
        this.secId = secId;
    }

    @DatabaseField
    private int quality;

    @DatabaseField
    private int vendor;

    @DatabaseField
    private short real_vendor;

    @DatabaseField
    private String source_url;

    @DatabaseField
    private int source_index;

    @DatabaseField
    private int video_type;

    @DatabaseField
    private int url_order;

    @DatabaseField
    private String video_id;

    @DatabaseField
    private int url_type;

    @DatabaseField
    private String header_json;

    @DatabaseField
    private int type;

    @DatabaseField
    private boolean is_vip_video;

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    public short getReal_vendor() {
        return real_vendor;
    }

    public void setReal_vendor(short real_vendor) {
        this.real_vendor = real_vendor;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public int getSource_index() {
        return source_index;
    }

    public void setSource_index(int source_index) {
        this.source_index = source_index;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public int getUrl_order() {
        return url_order;
    }

    public void setUrl_order(int url_order) {
        this.url_order = url_order;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public int getUrl_type() {
        return url_type;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }

    public String getHeader_json() {
        return header_json;
    }

    public void setHeader_json(String header_json) {
        this.header_json = header_json;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIs_vip_video() {
        return is_vip_video;
    }

    public void setIs_vip_video(boolean is_vip_video) {
        this.is_vip_video = is_vip_video;
    }
}
