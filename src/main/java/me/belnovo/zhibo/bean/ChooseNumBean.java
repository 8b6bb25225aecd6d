/*
 * Holds the episode-selection data for one on-demand program: its category id and program id, an
 * optional proxy bean from PlayPolicyControl, and a list of vodDataList entries. Each vodDataList
 * entry has a title, video type, section id, VIP flag and download state. Each entry also carries
 * its own list of videoDataList sources, each with a source id and name, video id, order and VIP
 * flag. Every level implements Serializable so the whole tree can be written out together.
 * Serializing the outer object also writes the proxy bean, so that bean must be serializable
 * whenever it is set.
 */
package me.belnovo.zhibo.bean;

import java.io.Serializable;
import java.util.List;

import me.belnovo.zhibo.model.PlayPolicyControl;

/**
 * 选集部分实体类
 */
public class ChooseNumBean implements Serializable {

    /**
     * 代理数据
     */
    private PlayPolicyControl.PlayPolicyProxyBean playPolicyProxyBean;

    /**
     * Null unless setPlayPolicyProxyBean was called; nothing else in this class fills it.
     */
    public PlayPolicyControl.PlayPolicyProxyBean getPlayPolicyProxyBean() {
        return playPolicyProxyBean;
    }

    public void setPlayPolicyProxyBean(PlayPolicyControl.PlayPolicyProxyBean playPolicyProxyBean) {
        this.playPolicyProxyBean = playPolicyProxyBean;
    }

    /*
    *
    * 分类id */
    private String typeId;

    public String getTypeId() {
        return typeId;
    }

    /*
    *
    * 点播id */
    private String programId;

    public String getProgramId() {
        return programId;
    }

    /**
     * The field and its element type share the name vodDataList. Java keeps type names and
     * variable names apart, so here the type means the nested class and the field means the list.
     */
    private List<vodDataList> vodDataList;

    public List<vodDataList> getVodDataList() {
        return vodDataList;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setVodDataList(List<vodDataList> vodDataList) {
        this.vodDataList = vodDataList;
    }

    /**
     * Covers only typeId, programId and the list, not the proxy bean.
     */
    @Override
    public String toString() {
        return "ChooseNumBean{" +
                "typeId='" + typeId + '\'' +
                ", programId='" + programId + '\'' +
                ", vodDataList=" + vodDataList +
                '}';
    }

    /**
     * Named in lowercase like the field that holds it. isVIP, videoType and downloadState are
     * plain ints, and no value range is checked here.
     */
    public static class vodDataList implements Serializable {

        private String title;

        private int videoType;

        private int secId;

        private int isVIP;

        private int downloadState;

        /**
         * Null unless set, so callers must check it before iterating.
         */
        private List<videoDataList> videoDataList;

        public String getTitle() {
            return title;
        }

        public int getVideoType() {
            return videoType;
        }

        public int getIsVIP() {
            return isVIP;
        }

        public int getSecId() {
            return secId;
        }

        public int getDownloadState() {
            return downloadState;
        }

        public List<videoDataList> getVideoDataList() {
            return videoDataList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideoType(int videoType) {
            this.videoType = videoType;
        }

        public void setSecId(int secId) {
            this.secId = secId;
        }

        public void setIsVIP(int isVIP) {
            this.isVIP = isVIP;
        }

        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }

        public void setVideoDataList(List<videoDataList> videoDataList) {
            this.videoDataList = videoDataList;
        }

        @Override
        public String toString() {
            return "vodDataList{" +
                    "title='" + title + '\'' +
                    ", videoType=" + videoType +
                    ", videoDataList=" + videoDataList +
                    '}';
        }

        /**
         * One playable source of an entry. orderId is stored, but nothing in this class sorts by
         * it, so callers that need the sources in order must sort them themselves.
         */
        public static class videoDataList implements Serializable {
            /*
            *
            * 源id */
            private int sourceId;

            public int getSourceId() {
                return sourceId;
            }

            /*
            *
            * 源名字 */
            private String source;

            public String getSource() {
                return source;
            }

            /*
            *
            * 点播的视频id */
            private String videoId;

            public String getVideoId() {
                return videoId;
            }

            private int orderId;

            public int getOrderId() {
                return orderId;
            }

            private int isVIP;

            public int getIsVIP() {
                return isVIP;
            }

            private int videoKey;

            public int getVideoKey() {
                return videoKey;
            }

            public void setSourceId(int sourceId) {
                this.sourceId = sourceId;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public void setOrderId(int orderId) {
                this.orderId = orderId;
            }

            public void setIsVIP(int isVIP) {
                this.isVIP = isVIP;
            }

            public void setVideoKey(int videoKey) {
                this.videoKey = videoKey;
            }

            @Override
            public String toString() {
                return "videoDataList{" +
                        "sourceId='" + sourceId + '\'' +
                        ", source='" + source + '\'' +
                        ", videoId='" + videoId + '\'' +
                        '}';
            }
        }

    }
}
