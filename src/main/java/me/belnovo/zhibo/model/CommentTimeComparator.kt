/*
 * Orders comments by ascending time through compareByTime. The BY_TIME instance is shared for
 * sorting.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.CommentListBean
import java.util.Comparator

internal class CommentTimeComparator : Comparator<CommentListBean.list> {
    /**
     * Times 10 and 7 give 1, equal times give 0, otherwise -1.
     */
    public fun compareByTime(list1: CommentListBean.list, list2: CommentListBean.list): Int {
        if (list1.time > list2.time)
            return 1
        if (list1.time == list2.time)
            return 0
        else
            return -1
    }

    override fun compare(o1: CommentListBean.list, o2: CommentListBean.list): Int {
        return compareByTime(o1, o2)
    }

    companion object {
        val BY_TIME = CommentTimeComparator()
    }
}
