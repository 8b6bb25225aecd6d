/*
 * Builds one playback log record of type 105 for on-demand viewing. The constructor fills the user
 * id, app version and location posid from the current session and config. The caller sets the
 * program, category, sequence, episode number, URL and playback progress. isValidLog returns true
 * only when both the user id and the posid are non-empty.
 */
package me.belnovo.zhibo.bean;

import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.settings.AppConfig2;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.StringUtils;

public class DianboNetSuckBean {


    /**
     * Reads the session and config once, at construction. A record made before the user id or
     * posid exists stays invalid even if they arrive later, unless setPosid is called.
     */
    public DianboNetSuckBean() {
        this.logid = 105;
        this.uid = UserSession.instance.getUserId();
        this.version = DeviceUtils.getVersionName();
        this.posid = AppConfig2.instance.getIpLocationPostid();
    }

    /**
     * 日志类型码 这里使用 105
     */
    private int logid = 105;
    /**
     * 用户ID
     */
    private String uid;
    /**
     * 点播id
     */
    private String pid;
    /**
     * 分类id
     */
    private String cid;
    /**
     * 位置 postid
     */
    private String posid;
    /**
     * 点播序列
     */
    private int sid;
    /**
     * 视屏地址
     */
    private String url;
    /**
     * 播放进度
     */
    private long progress;
    /**
     * 当前版本号
     */
    private String version;

    public String getCid() {
        return cid;
    }

    public int getNum() {
        return num;
    }

    public String getPid() {
        return pid;
    }

    public String getPosid() {
        return posid;
    }

    public long getProgress() {
        return progress;
    }

    public int getSid() {
        return sid;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValidLog() {
        // The posid is read from AppConfig2, and IpLocationControl is one code path that stores it
        // there after its lookup.
        return StringUtils.isNotEmpty(uid) && StringUtils.isNotEmpty(posid);
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * 点播集数
     */
    private int num;

    public void setNum(int num) {
        this.num = num;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DianboNetSuckBean{" +
                "logid=" + logid +
                ", uid='" + uid + '\'' +
                ", pid='" + pid + '\'' +
                ", cid='" + cid + '\'' +
                ", postid='" + posid + '\'' +
                ", sid=" + sid +
                ", url='" + url + '\'' +
                ", progress=" + progress +
                ", version='" + version + '\'' +
                '}';
    }
}
