/*
 * Builds channelLiveInfos playback entries from either a local URI or a VOD video bean, putting
 * the same value in url and address. Both paths set sourceType 1 and url_order 0.
 */
package me.belnovo.zhibo.utils

import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChooseNumBean

object ChannelInfoMapper {
    /**
     * Local entries take the caller's quality, the vendor name "本地", and 0 for vendor, orderId,
     * isVip and videoKey.
     */
    fun fromLocalUri(localUri: String, quality: Int): ChannelInfo.channelLiveInfos {
        val channelLiveInfos = ChannelInfo.channelLiveInfos()
        channelLiveInfos.url = localUri
        channelLiveInfos.address = localUri
        channelLiveInfos.url_order = 0
        channelLiveInfos.quality = quality
        channelLiveInfos.vendorName = "本地"
        channelLiveInfos.vendor = 0
        channelLiveInfos.orderId = 0
        channelLiveInfos.sourceType = 1
        channelLiveInfos.isVip = 0
        channelLiveInfos.videoKey = 0
        return channelLiveInfos
    }

    /**
     * VOD entries use videoId as the URL and a fixed quality of 1, and copy source, sourceId,
     * orderId, isVIP and videoKey from the bean.
     */
    fun fromVodVideo(bean: ChooseNumBean.vodDataList.videoDataList): ChannelInfo.channelLiveInfos {
        val channelLiveInfos = ChannelInfo.channelLiveInfos()
        channelLiveInfos.url = bean.videoId
        channelLiveInfos.address = bean.videoId
        channelLiveInfos.url_order = 0
        channelLiveInfos.quality = 1
        channelLiveInfos.vendorName = bean.source
        channelLiveInfos.vendor = bean.sourceId
        channelLiveInfos.orderId = bean.orderId
        channelLiveInfos.sourceType = 1
        channelLiveInfos.isVip = bean.isVIP
        channelLiveInfos.videoKey = bean.videoKey
        return channelLiveInfos
    }
}
