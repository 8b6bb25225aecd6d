/*
 * Holds one configuration payload as plain data: a key string, lists of LiveJarBean, DemandJarBean
 * and channel_category entries, an upgrade record, an ad parameter string and a group of integer
 * intervals and counts. The class has no logic of its own. Every getter returns the stored value
 * or reference and every setter overwrites it, with no checks for null, zero or negative values.
 * The two nested static classes are also plain holders and can be created without an outer
 * instance.
 */
package me.belnovo.zhibo.bean;

import java.util.List;

import me.belnovo.zhibo.bean.live.DemandJarBean;
import me.belnovo.zhibo.bean.live.LiveJarBean;

public class LiveJarFullBean {
    private String jar_key;
    /**
     * Lists are stored and returned by reference, so a caller that edits a list obtained from
     * getLiveJar, getSourceJar or getChannel_category changes this bean's content as well.
     */
    private List<LiveJarBean> liveJar;
    private List<channel_category> channel_category;
    private List<DemandJarBean> sourceJar;
    /**
     * The field and its nested type share the name upgrade; the getter and setter spell the type
     * as LiveJarFullBean.upgrade.
     */
    private upgrade upgrade;
    /**
     * The int and String fields from here down have no access modifier, so code in the same
     * package can read and write them directly, bypassing the accessors; any int left unset reads
     * as 0 and ad_params as null.
     */
    int check_increment_interval;
    int check_tvwall_interval;
    int check_modify_interval;
    int comment_list_refresh_interval;
    int logo_recognition_interval;
    int logo_recognition_double_check;
    int remommend_item_count;
    String ad_params;
    int check_ending_program_interval;
    int notify_refresh_ui;

    public String getAd_params() {
        return ad_params;
    }

    public LiveJarFullBean.upgrade getUpgrade() {
        return upgrade;
    }

    /**
     * Upgrade details kept only as stored data: a numeric version, its display name, a force flag,
     * an md5 string, release notes and a url; nothing in this class compares versions or checks
     * the md5 against anything, and forceUpgrade is false until set.
     */
    public static class upgrade{
        private int curVersion;
        private String curVersionName;
        private boolean forceUpgrade;
        private String md5;
        private String releaseNote;
        private String url;

        public int getCurVersion() {
            return curVersion;
        }

        public String getCurVersionName() {
            return curVersionName;
        }

        public String getMd5() {
            return md5;
        }

        public String getReleaseNote() {
            return releaseNote;
        }

        public String getUrl() {
            return url;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }

        public void setCurVersion(int curVersion) {
            this.curVersion = curVersion;
        }

        public void setCurVersionName(String curVersionName) {
            this.curVersionName = curVersionName;
        }

        public void setForceUpgrade(boolean forceUpgrade) {
            this.forceUpgrade = forceUpgrade;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setReleaseNote(String releaseNote) {
            this.releaseNote = releaseNote;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A code and name pair; code reads as 0 and name as null until their setters run.
     */
    public static class channel_category{
        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public String getJar_key() {
        return jar_key;
    }

    public void setJar_key(String jar_key) {
        this.jar_key = jar_key;
    }

    public int getLogo_recognition_interval() {
        return logo_recognition_interval;
    }

    public void setLogo_recognition_interval(int logo_recognition_interval) {
        this.logo_recognition_interval = logo_recognition_interval;
    }

    public int getLogo_recognition_double_check() {
        return logo_recognition_double_check;
    }

    public void setLogo_recognition_double_check(int logo_recognition_double_check) {
        this.logo_recognition_double_check = logo_recognition_double_check;
    }

    public int getRemommend_item_count() {
        return remommend_item_count;
    }

    public void setRemommend_item_count(int remommend_item_count) {
        this.remommend_item_count = remommend_item_count;
    }

    public int getCheck_ending_program_interval() {
        return check_ending_program_interval;
    }

    public void setCheck_ending_program_interval(int check_ending_program_interval) {
        this.check_ending_program_interval = check_ending_program_interval;
    }

    public List<LiveJarBean> getLiveJar() {
        return liveJar;
    }

    public List<DemandJarBean> getSourceJar() {
        return sourceJar;
    }
    
    public void setAd_params(String ad_params) {
        this.ad_params = ad_params;
    }

    public void setLiveJar(List<LiveJarBean> liveJar) {
        this.liveJar = liveJar;
    }

    public void setSourceJar(List<DemandJarBean> sourceJar) {
        this.sourceJar = sourceJar;
    }
    /**
     * notify_refresh_ui is an int like the interval fields, not a boolean, and is returned exactly
     * as set.
     */
    public int getNotify_refresh_ui() {
        return notify_refresh_ui;
    }

    public void setNotify_refresh_ui(int notify_refresh_ui) {
        this.notify_refresh_ui = notify_refresh_ui;
    }

    /**
     * Replaces the whole upgrade record; passing null makes getUpgrade return null afterwards.
     */
    public void setUpgrade(LiveJarFullBean.upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public List<channel_category> getChannel_category() {
        return channel_category;
    }
    public void setChannel_category(List<channel_category> channel_category) {
        this.channel_category = channel_category;
    }


    public int getCheck_tvwall_interval() {
        return check_tvwall_interval;
    }

    public void setCheck_tvwall_interval(int check_tvwall_interval) {
        this.check_tvwall_interval = check_tvwall_interval;
    }

    public int getCheck_increment_interval() {
        return check_increment_interval;
    }
    public void setCheck_increment_interval(int check_increment_interval) {
        this.check_increment_interval = check_increment_interval;
    }
    public int getCheck_modify_interval() {
        return check_modify_interval;
    }
    public void setCheck_modify_interval(int check_modify_interval) {
        this.check_modify_interval = check_modify_interval;
    }
    public int getComment_list_refresh_interval() {
        return comment_list_refresh_interval;
    }
    public void setComment_list_refresh_interval(int comment_list_refresh_interval) {
        this.comment_list_refresh_interval = comment_list_refresh_interval;
    }
}
