/*
 * Holds the result of resolving a video for playback: a result code, message, cookie, vip flag, a
 * redirect made of a source id and video id, and a list of playable URLs. Each LiveUrl carries its
 * own address, cookie, request headers, language, quality and segment order, and may hold ParseUrl
 * pieces that pair a duration with a URL. The classes only store values through getters and
 * setters; nothing is checked or derived, so callers must handle null lists, maps and strings
 * themselves.
 */
package me.belnovo.zhibo.bean.live;

import java.util.List;
import java.util.Map;

public class LiveUrlBean {
    private int code;//视频解析结果
    private String cookie ;
    private String msg;
    private VipBean redirect;//获取vip播放url
    /**
     * Null until setUrls is called, so an object whose URLs were never set returns null here, not
     * an empty list.
     */
    private List<LiveUrl> urls;
    private boolean vip;

    public int getCode() {
        return code;
    }

    public String getCookie() {
        return cookie;
    }

    public String getMsg() {
        return msg;
    }

    public VipBean getRedirect() {
        return redirect;
    }

    public List<LiveUrl> getUrls() {
        return urls;
    }

    public boolean isVip() {
        return vip;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRedirect(VipBean redirect) {
        this.redirect = redirect;
    }

    public void setUrls(List<LiveUrl> urls) {
        this.urls = urls;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * Only two plain fields; when they are never set, sourceId stays 0 and videoId stays null.
     */
    public static class VipBean{
        private int sourceId;
        private String videoId;

        public int getSourceId() {
            return sourceId;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }

    /**
     * One playable stream. language and video_url_type start at 0 and video_is_vip at false, while
     * quality and url_order take Java's default 0 when never set.
     */
    public static class LiveUrl{
        private String address ;
        private String cookie ;
        private Map<String, String> headerJson;
        private int language = 0;//语言
        private int quality;//清晰度
        private String url;
        private int url_order;//一个url由好几段组成，代表第几段
        /**
         * Holds the pieces of this stream when it is split, each ParseUrl keeping its own duration
         * next to its URL; null unless set.
         */
        private List<ParseUrl> url_list;
        /**
         * Stored as a short, so callers holding an int must cast, and values outside -32768..32767
         * wrap around.
         */
        private short parser_source_id;
        private int video_url_type = 0;  //播放地址种类
        private boolean video_is_vip = false;  //此数据是否切成vip的了

        public String getAddress() {
            return address;
        }

        public String getCookie() {
            return cookie;
        }

        public Map<String, String> getHeaderJson() {
            return headerJson;
        }

        public int getLanguage() {
            return language;
        }

        public short getParser_source_id() {
            return parser_source_id;
        }

        public int getQuality() {
            return quality;
        }

        public String getUrl() {
            return url;
        }

        public List<ParseUrl> getUrl_list() {
            return url_list;
        }
        public int getUrl_order() {
            return url_order;
        }

        public int getVideo_url_type() {
            return video_url_type;
        }

        public boolean isVideo_is_vip() {
            return video_is_vip;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public void setHeaderJson(Map<String, String> headerJson) {
            this.headerJson = headerJson;
        }

        public void setLanguage(int language) {
            this.language = language;
        }

        public void setParser_source_id(short parser_source_id) {
            this.parser_source_id = parser_source_id;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUrl_list(List<ParseUrl> url_list) {
            this.url_list = url_list;
        }

        public void setUrl_order(int url_order) {
            this.url_order = url_order;
        }

        public void setVideo_is_vip(boolean video_is_vip) {
            this.video_is_vip = video_is_vip;
        }

        public void setVideo_url_type(int video_url_type) {
            this.video_url_type = video_url_type;
        }

        /**
         * A duration and URL pair. The no-argument constructor leaves duration 0 and url null; the
         * two-argument one sets both at once.
         */
        public static class ParseUrl{
            private int duration;
            private String url;
            public ParseUrl(){}
            public ParseUrl(int duration,String url){
                this.duration = duration;
                this.url = url;
            }
            public int getDuration() {
                return duration;
            }

            public String getUrl() {
                return url;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public void setUrl(String url) {
                this.url = url;
            }

        }
    }
}
