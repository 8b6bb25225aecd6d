package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 全部直播频道及其分类（/m/showlivingchannelv2）
 */
public class ChannelInfoFull {
    private List<ChannelInfo> channelDataList;
    private List<channelCategory> channelCategory;

    public List<ChannelInfo> getChannelDataList() {
        return channelDataList;
    }

    public List<channelCategory> getChannelCategory() {
        return channelCategory;
    }

    public static class channelCategory {
        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
