package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.TvWallListBean
import java.util.concurrent.CopyOnWriteArrayList

internal class OClosure4(private val sb: StringBuilder) : (String, String, List<String>, String, CopyOnWriteArrayList<TvWallListBean.pgs>) -> Unit {
    override fun invoke(cid: String, cname: String, ctype: List<String>, csrc: String, progs: CopyOnWriteArrayList<TvWallListBean.pgs>) {
        val p2 = TvRefreshControl.instance.findCurrentProgram(progs)
        if (p2 != null) {
            if (p2.first == (progs.size - 1)) {
                sb.append(TvRefreshControl.instance.formatName(cname) + "----------------" + csrc + "\n")
                sb.append(TvRefreshControl.instance.describePrograms(progs))
            }
        } else if (progs.size > 0) {
            sb.append(TvRefreshControl.instance.formatName(cname) + "----------------" + csrc + "\n")
            sb.append(TvRefreshControl.instance.describePrograms(progs))
        }
    }
}
