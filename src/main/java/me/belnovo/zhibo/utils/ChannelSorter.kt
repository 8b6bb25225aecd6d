/*
 * Sorts a VOD video list in place by ascending orderId; items with equal ids keep their order.
 */
package me.belnovo.zhibo.utils

import me.belnovo.zhibo.bean.ChooseNumBean
import java.util.Collections

object ChannelSorter {

    fun sortByOrder(list: List<ChooseNumBean.vodDataList.videoDataList>) {
        Collections.sort(list, OrderIdComparator)
    }
}
