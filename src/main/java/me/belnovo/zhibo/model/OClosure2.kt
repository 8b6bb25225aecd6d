package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.TvWallListBean
import java.util.concurrent.CopyOnWriteArrayList

internal class OClosure2(private val sb: StringBuilder) : (String, String, List<String>, String, CopyOnWriteArrayList<TvWallListBean.pgs>) -> Unit {
    override fun invoke(cid: String, cname: String, ctype: List<String>, csrc: String, progs: CopyOnWriteArrayList<TvWallListBean.pgs>) {
        val p2 = TvRefreshControl.instance.findCurrentProgram(progs)
        if (p2 != null && TvRefreshControl.instance.isOverDuration(p2.second)) {
            // appends the combined list (ctype, "-", cname, "-", sn)
            sb.append(ctype + "-" + cname + "-" + p2.second.sn)
            sb.append("\n")
        }
    }
}
