package me.belnovo.zhibo.bean;

import java.io.Serializable;
import java.util.List;

import me.belnovo.zhibo.model.TvControl;

/**
 * 轮播频道（m/iptvchannels）
 */
public class IPTVChannelInfo implements Serializable {
    private List<chns> chns;

    public List<chns> getChns() {
        return chns;
    }

    public static class chns implements Serializable {
        private String cid;
        private String name;
        private String logo;
        private String ctyId;
        private List<urls> urls;

        public String getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getCtyId() {
            return ctyId;
        }

        public boolean hasHd() {
            if (urls != null) {
                for (urls u : urls) {
                    if (TvControl.CategoryNames.isAtLeastHd(u.quality)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public static class urls implements Serializable {
            private String url;
            private String sourceId;
            private int quality;

            public String getUrl() {
                return url;
            }

            public String getSourceId() {
                return sourceId;
            }
        }

        public List<urls> getUrls() {
            return urls;
        }
    }
}
