/*
 * Orders category and channel-list pairs by the index that TvControl.indexOfLabel gives each
 * category name, ascending, returning -1, 0 or 1. It differs from CategoryNameComparator only in
 * using TvControl's label index instead of TvRefreshControl's category index.
 */
package me.belnovo.zhibo.model

import java.util.Comparator
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.Pair

internal object CategoryNameOrderComparator : Comparator<Pair<ChannelOrProgramCategory,
        CopyOnWriteArrayList<ChannelProgramPair>>> {

    override fun compare(o1: Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>?, o2: Pair<ChannelOrProgramCategory,
            CopyOnWriteArrayList<ChannelProgramPair>>?): Int {
        var id1 = TvControl.indexOfLabel(o1!!.first.name)
        var id2 = TvControl.indexOfLabel(o2!!.first.name)
        var result = -1
        if (id1 > id2) {
            result = 1
        } else if (id1 == id2) {
            result = 0
        }
        return result
    }
}
