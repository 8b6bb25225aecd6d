/*
 * Holds a list response made of a Date, a recommendDataInfo string, a full flag, a channel version
 * number and a list of pgs entries. Both the outer class and pgs implement Serializable, so a
 * whole instance with its list can go through Java serialization as long as the List
 * implementation in use is itself serializable. Each pgs entry is a plain holder except for its
 * category checks. These split the comma-separated flcate string and look for one code, and
 * isTiYu, isXinWen and isZongYi take that code from TvControl.CategoryNames.
 */
package me.belnovo.zhibo.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.belnovo.zhibo.model.TvControl;

public class TvWallListBean implements Serializable{

    private Date nowTime;
    private String recommendDataInfo;
    /**
     * Read and written through two accessor pairs, isFull/setFull and isIsFull/setIsFull, and both
     * pairs share this one field.
     */
    private boolean isFull;
    private int iptvChannelVersion;
    private List<pgs> pgs;

    public int getIptvChannelVersion() {
        return iptvChannelVersion;
    }

    public Date getNowTime() {
        return nowTime;
    }

    public List<pgs> getPgs() {
        return pgs;
    }

    public String getRecommendDataInfo() {
        return recommendDataInfo;
    }

    public boolean isFull() {
        return isFull;
    }

    public boolean isIsFull() {
        return isFull;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public void setIptvChannelVersion(int iptvChannelVersion) {
        this.iptvChannelVersion = iptvChannelVersion;
    }

    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    public void setNowTime(Date nowTime) {
        this.nowTime = nowTime;
    }

    public void setPgs(List<pgs> pgs) {
        this.pgs = pgs;
    }

    public void setRecommendDataInfo(String recommendDataInfo) {
        this.recommendDataInfo = recommendDataInfo;
    }

    public static class nowTime {
    }

    /**
     * Must be Serializable because the outer class holds a List of these; a non-serializable
     * element would make serializing the outer object fail with NotSerializableException.
     */
    public static class pgs implements Serializable {
        private String cid;
        private String vid;
        private String thumb;
        private String number;
        /**
         * The Date fields cdate, cedate, ndate and nedate are stored as given; nothing here orders
         * them or derives duration from them.
         */
        private Date cdate;
        private Date cedate;
        private Date ndate;
        private Date nedate;
        private String nn;
        private String sn;
        private int duration;
        private int weight;
        private int rank;
        private String ctry;
        private int ishd;
        private String typeId;
        private String programId;
        private int isVOD;
        // comma-separated category codes
        private String flcate;

        /**
         * Fetches the code from TvControl.CategoryNames on each call rather than keeping it in the
         * entry.
         */
        public boolean isTiYu() {
            return isTypeOf(TvControl.CategoryNames.getSportsType());
        }

        /**
         * Splits flcate on commas and compares each piece, as text, with the decimal form of type,
         * so matching is exact. For example, with flcate "2,15,7", type 15 becomes "15" and
         * matches the second piece, giving true. Type 1 gives false because "1" equals no piece,
         * even though "15" starts with it. Pieces are not trimmed, so "2, 15" fails for 15 since
         * its piece is " 15". A null or empty flcate returns false without splitting.
         */
        public boolean isTypeOf(int type) {
            if (!TextUtils.isEmpty(flcate)) {
                String[] codes = flcate.split(",");
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equals(type + "")) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        public boolean isXinWen() {
            return isTypeOf(TvControl.CategoryNames.getNewsType());
        }

        public boolean isZongYi() {
            return isTypeOf(TvControl.CategoryNames.getVarietyType());
        }
        /**
         * epgExt and vodData are plain strings, stored and returned as given; this class does not
         * parse them.
         */
        private String epgExt;
        private String vodData;

        public String getCid() {
            return cid;
        }

        public Date getCdate() {
            return cdate;
        }

        public Date getCedate() {
            return cedate;
        }

        public String getCtry() {
            return ctry;
        }

        public int getDuration() {
            return duration;
        }

        public String getEpgExt() {
            return epgExt;
        }

        public String getFlcate() {
            return flcate;
        }

        /**
         * isVOD and ishd are ints, not booleans, and are returned exactly as set.
         */
        public int getIsVOD() {
            return isVOD;
        }

        public int getIshd() {
            return ishd;
        }

        public Date getNdate() {
            return ndate;
        }

        public Date getNedate() {
            return nedate;
        }

        public String getNn() {
            return nn;
        }

        public String getNumber() {
            return number;
        }

        public String getProgramId() {
            return programId;
        }

        public int getRank() {
            return rank;
        }

        public String getSn() {
            return sn;
        }

        public String getThumb() {
            return thumb;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getVid() {
            return vid;
        }

        public String getVodData() {
            return vodData;
        }

        public int getWeight() {
            return weight;
        }

        public void setCdate(Date cdate) {
            this.cdate = cdate;
        }

        public void setCedate(Date cedate) {
            this.cedate = cedate;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setCtry(String ctry) {
            this.ctry = ctry;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEpgExt(String epgExt) {
            this.epgExt = epgExt;
        }

        public void setFlcate(String flcate) {
            this.flcate = flcate;
        }

        public void setIsVOD(int isVOD) {
            this.isVOD = isVOD;
        }

        public void setIshd(int ishd) {
            this.ishd = ishd;
        }

        public void setNdate(Date ndate) {
            this.ndate = ndate;
        }

        public void setNedate(Date nedate) {
            this.nedate = nedate;
        }

        public void setNn(String nn) {
            this.nn = nn;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setProgramId(String programId) {
            this.programId = programId;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public void setVodData(String vodData) {
            this.vodData = vodData;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

}
