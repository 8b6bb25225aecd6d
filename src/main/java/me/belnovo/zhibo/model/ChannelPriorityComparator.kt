/*
 * Sorts channel-program pairs by channel priority ascending, breaking ties with channelId's own
 * natural ordering.
 */
package me.belnovo.zhibo.model

import java.util.Comparator

/**
 * 按频道显示优先级排序
 */
internal object ChannelPriorityComparator : Comparator<ChannelProgramPair> {
    override fun compare(p1: ChannelProgramPair?, p2: ChannelProgramPair?): Int {
        var result = 1
        // If either pair lacks channelInfo, the result is 0, so that pair is treated as equal to
        // any other, whatever the other's priority.
        if (p1!!.channelInfo != null && p2!!.channelInfo != null) {
            if (p1.channelInfo!!.priority > p2.channelInfo!!.priority) {
                result = 1
            } else if (p1.channelInfo!!.priority <= p2.channelInfo!!.priority) {
                if (p1.channelInfo!!.priority == p2.channelInfo!!.priority) {
                    // This branch is reached only with equal priorities, so the channelId
                    // comparison alone decides the order.
                    if (p1.channelInfo!!.channelId.compareTo(p2.channelInfo!!.channelId) > 0) {
                        result = 1
                    } else if (p1.channelInfo!!.channelId == p2.channelInfo!!.channelId) {
                        result = 0
                    } else {
                        result = -1
                    }
                } else {
                    result = -1
                }
            }
        } else {
            result = 0
        }
        return result
    }
}
