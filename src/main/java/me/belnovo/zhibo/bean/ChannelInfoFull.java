package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 全部直播频道及其分类（/m/showlivingchannelv2）
 */
public class ChannelInfoFull {
    private List<ChannelInfo> channelDataList;
    private List<LiveJarFullBean.channel_category> channelCategory;

    public List<ChannelInfo> getChannelDataList() {
        return channelDataList;
    }

    public List<LiveJarFullBean.channel_category> getChannelCategory() {
        return channelCategory;
    }
}
