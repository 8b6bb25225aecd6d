/*
 * Carries the values cid, vendorid, quality, result, index, url, address and logid, read and
 * written through plain accessors with no checks. toString lists every field except address.
 */
package me.belnovo.zhibo.bean;

public class SwitchSourceStatistics {
    /**
     * Only a constant; nothing in this class assigns it, so a caller must pass it to setLogid to
     * replace the default.
     */
    public static final int LOG_ID_DIANBO =101;

    private int cid;
    private int vendorid;
    private int quality;
    private int result;
    private int index;
    private String url;
    /**
     * Starts at 100 for every new instance, including ones whose other fields are never set.
     */
    private int logid = 100;
    private String address;

    public String getAddress() {
        return address;
    }

    public int getCid() {
        return cid;
    }

    public int getIndex() {
        return index;
    }

    public int getLogid() {
        return logid;
    }

    public int getQuality() {
        return quality;
    }

    public int getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }

    public int getVendorid() {
        return vendorid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVendorid(int vendorid) {
        this.vendorid = vendorid;
    }

    @Override
    public String toString() {
        return "SwitchSourceStatistics{" +
                "cid=" + cid +
                ", vendorid=" + vendorid +
                ", quality=" + quality +
                ", result=" + result +
                ", index=" + index +
                ", url='" + url + '\'' +
                ", logid=" + logid +
                '}';
    }
}
