/*
 * Describes one TV channel: id, names, logos, country, priority, a comma-separated category string
 * and a list of playable sources (channelLiveInfos). Two derived values are computed lazily and
 * cached: the split category list and whether any source is at least HD. Each cache is dropped by
 * the setter of the field it comes from. equals and hashCode use the channel id alone, so channels
 * that differ in every other field still count as the same in sets and maps.
 */
package me.belnovo.zhibo.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.model.TvControl;

/**
 * 频道类
 */
public class ChannelInfo implements Serializable {

    /**
     * Two channels whose ids are both null also compare equal, since TextUtils.equals treats two
     * nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ChannelInfo) {
            return TextUtils.equals(((ChannelInfo) o).channelId, channelId);
        }
        return false;
    }

    /**
     * Matches equals: a null id hashes to 0, and equal ids give equal hashes.
     */
    @Override
    public int hashCode() {
        return channelId != null ? channelId.hashCode() : 0;
    }

    /*
    * 所属分类 */
    private String category;

    /**
     * Cache for getCategoryList; null means it has not been built since the last setCategory.
     */
    private List<String> categoryList;

    public String getCategory() {
        return category;
    }

    /**
     * 获取分类集合
     * 该方法中会对数据按逗号进行分割,结果会被缓存
     */
    public List<String> getCategoryList() {
        /*
        * 数据处理,分开所有的频道逗号分隔分类字符串 */
        if (categoryList == null) {
            // Built only on the first call after a category change. Later calls return the same
            // list instance, so changes a caller makes to it stay until setCategory resets the
            // cache.
            categoryList = new ArrayList<>();
            if (category != null) {
                // Empty parts are dropped. For example, "news,,sports," splits into "news", "" and
                // "sports", because split already removes trailing empties, and yields [news,
                // sports]. A null category yields an empty list.
                String[] categorys = category.split(",");
                for (int i = 0; i < categorys.length; i++) {
                    if (!TextUtils.isEmpty(categorys[i])) {
                        categoryList.add(categorys[i]);
                    }
                }
            }
        }
        return categoryList;
    }

    /*
    * 频道id */
    public String channelId;

    public String getChannelId() {
        return channelId;
    }

    /*
    * 频道集合 */
    private List<channelLiveInfos> liveInfos;

    /**
     * 频道集合
     */
    public List<channelLiveInfos> getChannelLiveInfos() {
        return liveInfos;
    }

    /*
    * 小图地址 */
    private String channelLogo;

    public String getChannelLogo() {
        return channelLogo;
    }

    /*
    * 大图地址 */
    private String channelLogoLarge;

    public String getChannelLogoLarge() {
        return channelLogoLarge;
    }

    /*
    * 频道名字 */
    private String channelName;

    public String getChannelName() {
        return channelName;
    }

    /*
    * 频道短名字 */
    private String shortChannelName;

    public String getShortChannelName() {
        return shortChannelName;
    }

    /*
    * 国家·地区 */
    private String country;

    public String getCountry() {
        return country;
    }

    /*
    * 优先级 */
    private int priority;

    public int getPriority() {
        return priority;
    }

    /**
     * Cache for hasHd; null means not yet computed, otherwise it holds the stored answer.
     */
    Boolean hasHd;

    public boolean hasHd() {
        // Computed once per source list. It turns true at the first source whose quality passes
        // TvControl.CategoryNames.isAtLeastHd, and stays false for a null or empty list. Editing
        // the list returned by getChannelLiveInfos does not reset this cache; only
        // setChannelLiveInfos does.
        if (hasHd == null) {
            hasHd = false;
            if (liveInfos != null) {
                for (ChannelInfo.channelLiveInfos liveInfos : liveInfos) {
                    if (TvControl.CategoryNames.isAtLeastHd(liveInfos.quality)) {
                        hasHd = true;
                        break;
                    }
                }
            }
        }
        return hasHd;
    }

    public void setCategory(String category) {
        this.category = category;
        // Clearing the cache makes the next getCategoryList split the new value.
        categoryList = null;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelLiveInfos(List<ChannelInfo.channelLiveInfos> liveInfos) {
        this.liveInfos = liveInfos;
        // Likewise forces hasHd to rescan the new list on its next call.
        hasHd = null;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public void setChannelLogoLarge(String channelLogoLarge) {
        this.channelLogoLarge = channelLogoLarge;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShortChannelName(String shortChannelName) {
        this.shortChannelName = shortChannelName;
    }

    @Override
    public String toString() {
        return "ChannelInfo{" +
                "channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channelLiveInfos=" + liveInfos +
                '}';
    }

    /**
     * 频道的url地址
     */
    public static class channelLiveInfos implements Serializable {

        /**
         * Builds a new instance and copies eleven fields into it one by one, so later setter calls
         * on either object do not change the other.
         */
        public channelLiveInfos cloneMe() {
            channelLiveInfos info = new channelLiveInfos();
            info.url = this.url;
            info.quality = this.quality;
            info.vendor = this.vendor;
            info.orderId = this.orderId;
            info.additionInfo = this.additionInfo;
            info.headerJSON = this.headerJSON;
            info.url_order = this.url_order;
            info.sourceType = this.sourceType;
            info.address = this.address;
            info.vendorName = this.vendorName;
            info.quality_index = this.quality_index;
            return info;
        }

        /*
        * 地址 */
        private String url;

        public String getUrl() {
            return url;
        }

        /*
        * 清晰度 */
        private int quality;

        public int getQuality() {
            return quality;
        }

        /*
        * 供应商 */
        private int vendor;

        public int getVendor() {
            return vendor;
        }

        /*
        * 顺序号 */
        private int orderId;

        public int getOrderId() {
            return orderId;
        }

        /*
        * 附加属性 */
        private String additionInfo;

        public String getAdditionInfo() {
            return additionInfo;
        }

        /*
        * 请求头数据 */
        private String headerJSON;

        public String getHeaderJSON() {
            return headerJSON;
        }

        /*
        * 是否是会员频道 */
        private int isVip;

        public int getIsVip() {
            return isVip;
        }

        /*
        * 清晰度排序 */
        private int quality_index;

        public int getQuality_index() {
            return quality_index;
        }

        /*
        * 属地 */
        private String address;

        public String getAddress() {
            return address;
        }

        /*
        * url的顺序 */
        private int url_order;

        public int getUrl_order() {
            return url_order;
        }

        private String vendorName;

        public String getVendorName() {
            return vendorName;
        }

        private int videoKey;

        public int getVideoKey() {
            return videoKey;
        }

        /**
         * 源的类型 ,
         * 0=直播
         * 1=点播
         * 2=轮播
         */
        private int sourceType = SOURCE_TYPE_ZHIBO;

        /**
         * The allowed values of sourceType; a new instance starts as SOURCE_TYPE_ZHIBO, which is
         * 0.
         */
        public static final int SOURCE_TYPE_ZHIBO = 0; // 直播
        public static final int SOURCE_TYPE_DIANBO = 1; // 点播
        public static final int SOURCE_TYPE_LUNBO = 2; // 轮播

        public int getSourceType() {
            return sourceType;
        }

        public void setAdditionInfo(String additionInfo) {
            this.additionInfo = additionInfo;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setHeaderJSON(String headerJSON) {
            this.headerJSON = headerJSON;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public void setQuality_index(int quality_index) {
            this.quality_index = quality_index;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUrl_order(int url_order) {
            this.url_order = url_order;
        }

        public void setVendor(int vendor) {
            this.vendor = vendor;
        }

        public void setVendorName(String vendorName) {
            this.vendorName = vendorName;
        }

        public void setVideoKey(int videoKey) {
            this.videoKey = videoKey;
        }

        @Override
        public String toString() {
            return "channelLiveInfos{" +
                    "url='" + url + '\'' +
                    ", quality=" + quality +
                    ", vendor=" + vendor +
                    ", orderId='" + orderId + '\'' +
                    ", additionInfo='" + additionInfo + '\'' +
                    ", quality_index=" + quality_index +
                    ", address='" + address + '\'' +
                    ", url_order=" + url_order +
                    '}';
        }
    }

}
