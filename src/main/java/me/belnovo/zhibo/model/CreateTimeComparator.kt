/*
 * Orders programme entries by the millisecond value of cdate, earliest first. Equal timestamps
 * compare as 0, and a null argument throws through the !! checks.
 */
package me.belnovo.zhibo.model

import java.util.Comparator
import me.belnovo.zhibo.bean.TvWallListBean

internal object CreateTimeComparator : Comparator<TvWallListBean.pgs> {
    override fun compare(pgs1: TvWallListBean.pgs?, pgs2: TvWallListBean.pgs?): Int {
        var result = -1
        if (pgs1!!.cdate.time > pgs2!!.cdate.time) {
            result = 1
        } else if (pgs1.cdate.time == pgs2.cdate.time) {
            result = 0
        }
        return result
    }
}
