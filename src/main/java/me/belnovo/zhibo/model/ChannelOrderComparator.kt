/*
 * Orders live sources by ascending orderId. The shared BY_ORDER instance is used for in-place
 * sorts.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.ChannelInfo
import java.util.Comparator

internal class ChannelOrderComparator : Comparator<ChannelInfo.channelLiveInfos> {
    /**
     * Returns 1, -1 or 0 by comparison; orderIds 5 and 2 give 1, so 2 sorts first.
     */
    public fun compareByOrderId(i1: ChannelInfo.channelLiveInfos, i2: ChannelInfo.channelLiveInfos): Int {
        if (i1.orderId > i2.orderId)
            return 1
        return if (i1.orderId < i2.orderId) -1 else 0
    }

    override fun compare(o1: ChannelInfo.channelLiveInfos, o2: ChannelInfo.channelLiveInfos): Int {
        return compareByOrderId(o1, o2)
    }

    companion object {
        val BY_ORDER = ChannelOrderComparator()
    }
}
