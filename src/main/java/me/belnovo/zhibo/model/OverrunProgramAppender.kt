package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.TvWallListBean
import java.util.concurrent.CopyOnWriteArrayList

internal class OverrunProgramAppender(private val sb: StringBuilder) : (String, String, List<String>, String, CopyOnWriteArrayList<TvWallListBean.pgs>) -> Unit {
    override fun invoke(cid: String, cname: String, ctype: List<String>, csrc: String, progs: CopyOnWriteArrayList<TvWallListBean.pgs>) {
        val current = TvRefreshControl.instance.findCurrentProgram(progs)
        if (current != null && TvRefreshControl.instance.isOverDuration(current.second)) {
            // appends the combined list (ctype, "-", cname, "-", sn)
            sb.append(ctype + "-" + cname + "-" + current.second.sn)
            sb.append("\n")
        }
    }
}
