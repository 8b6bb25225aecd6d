/*
 * Orders VOD video beans by ascending orderId and returns only -1, 0 or 1.
 */
package me.belnovo.zhibo.utils

import me.belnovo.zhibo.bean.ChooseNumBean
import java.util.Comparator

internal object OrderIdComparator : Comparator<ChooseNumBean.vodDataList.videoDataList> {
    override fun compare(lhs: ChooseNumBean.vodDataList.videoDataList?, rhs: ChooseNumBean.vodDataList.videoDataList?): Int {
        // The !! operators throw NullPointerException if either element is null.
        return compareOrderId(lhs!!, rhs!!)
    }

    fun compareOrderId(lhs: ChooseNumBean.vodDataList.videoDataList, rhs: ChooseNumBean.vodDataList.videoDataList): Int {
        // For example, orderIds 3 and 5 give -1, and 5 and 5 give 0.
        if (lhs.orderId > rhs.orderId) {
            return 1
        }
        if (lhs.orderId < rhs.orderId) {
            return -1
        }

        return 0
    }

}
