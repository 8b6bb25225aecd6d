/*
 * Builds one event record whose constructor fills in the event key, a formatted time, the current
 * user id, a device id, a numeric value and the version name at the moment it runs. The
 * no-argument constructor leaves every field null or zero except logid, which all instances start
 * at 103. Setters can overwrite any field afterwards.
 */
package me.belnovo.zhibo.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.utils.DeviceUtils;

public  class PostBean {
    /**
     * Shared by every instance; it renders a Date as fourteen digits running from year down to
     * second, with no separators.
     */
    static  SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    protected String context;
    protected String eventkey;
    protected String eventtime;
    protected int logid = 103;
    protected String uid;
    protected String uuid;
    protected long value;
    protected String version_name;

    public PostBean(){

    }

    public PostBean(String eventkey, long value,Date date) {
        context = "MKLIVE";
        this.eventkey = eventkey ;
        this.eventtime = format.format(date);
        // User id, device id and version are read once here, so later changes to the session do
        // not reach a record that already exists.
        this.uid = UserSession.instance.getUserId();
        this.uuid = DeviceUtils.getDeviceId();
        this.value = value;
        // Concatenating with an empty string turns whatever getVersionName returns into a String.
        this.version_name= ""+ DeviceUtils.getVersionName();
    }

    public String getContext() {
        return context;
    }

    public String getEventkey() {
        return eventkey;
    }

    public String getEventtime() {
        return eventtime;
    }

    public int getLogid() {
        return logid;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public long getValue() {
        return value;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setEventkey(String eventkey) {
        this.eventkey = eventkey;
    }

    public void setEventtime(String eventtime) {
        this.eventtime = eventtime;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
