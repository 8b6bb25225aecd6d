/*
 * Converter that turns one VOD video entry into a channel live info by delegating to
 * ChannelInfoMapper.fromVodVideo; as a stateless object, one instance serves every conversion.
 */
package me.belnovo.zhibo.activity

import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.utils.ChannelInfoMapper
import me.belnovo.zhibo.utils.ListUtil

internal object VideoDataMapper : ListUtil.Converter<ChooseNumBean.vodDataList.videoDataList, ChannelInfo.channelLiveInfos> {
    override fun convert(videoData: ChooseNumBean.vodDataList.videoDataList): ChannelInfo.channelLiveInfos {
        return ChannelInfoMapper.fromVodVideo(videoData)
    }
}
