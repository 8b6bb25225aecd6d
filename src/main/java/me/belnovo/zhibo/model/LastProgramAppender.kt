/*
 * A per-channel callback that appends a channel's header and programme description to the shared
 * StringBuilder. It does so when the current programme is the last one listed, or when no current
 * programme is found but the list is not empty.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.TvWallListBean
import java.util.concurrent.CopyOnWriteArrayList

internal class LastProgramAppender(private val sb: StringBuilder) : (String, String, List<String>, String, CopyOnWriteArrayList<TvWallListBean.pgs>) -> Unit {
    override fun invoke(cid: String, cname: String, ctype: List<String>, csrc: String, progs: CopyOnWriteArrayList<TvWallListBean.pgs>) {
        val current = TvRefreshControl.instance.findCurrentProgram(progs)
        if (current != null) {
            // first is the index of the current programme within progs. For example, with 5
            // programmes only index 4 qualifies.
            if (current.first == (progs.size - 1)) {
                sb.append(TvRefreshControl.instance.formatName(cname) + "----------------" + csrc + "\n")
                sb.append(TvRefreshControl.instance.describePrograms(progs))
            }
        } else if (progs.size > 0) {
            sb.append(TvRefreshControl.instance.formatName(cname) + "----------------" + csrc + "\n")
            sb.append(TvRefreshControl.instance.describePrograms(progs))
        }
    }
}
