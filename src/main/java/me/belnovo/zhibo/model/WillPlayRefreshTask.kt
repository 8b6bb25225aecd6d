/*
 * A will-play refresh step. It joins the serialized channel and IPTV state into one string and
 * requests upcoming programmes with it. It then merges the reply into the channel list and, when
 * present, into the IPTV channel info. Finally it signals a WillPlay refresh and recounts
 * programmes.
 */
package me.belnovo.zhibo.model

import android.text.TextUtils
import me.belnovo.zhibo.bean.TvWallListBean
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.utils.LogUtils

internal object WillPlayRefreshTask : Runnable {
    override fun run() {
        LogUtils.debug("将播数据")
        val copyOnWriteArrayList = TvRefreshControl.instance.channelList
        TvRefreshControl.instance.iptvChannelInfo;
        TvRefreshControl.instance.logRefresh("will play tvwall list size:" + copyOnWriteArrayList.size)
        var result: RequestResult<TvWallListBean>? = null
        try {
            val cinfo = TvRefreshControl.instance.serializeState() ?: ""
            val iptv = TvRefreshControl.instance.serializeIptvState() ?: ""
            // A comma is added only when the channel state is non-empty. For example, "A" and "B"
            // give "A,B"; "" and "B" give "B"; "A" and "" give "A,".
            val cin = (if (!TextUtils.isEmpty(cinfo)) "" + cinfo + "," else cinfo) + iptv
            LogUtils.debug("will play cinfo :" + cin)
            if (cin != null) {
                result = TvRefreshControl.instance.tvControl.getWillPlayList(cin, ResponseListener<TvWallListBean>()).execute()
            } else {
                LogUtils.debug("无将播节目")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bean = result?.data
        if (bean != null) {
            // Merges into the list captured at the start of run; the IPTV update runs only when
            // iptvChannelInfo is non-null.
            TvRefreshControl.instance.mergeChannels(copyOnWriteArrayList, bean)
            TvRefreshControl.instance.iptvChannelInfo?.let { TvRefreshControl.instance.updateIptvChannels(it, bean) }
            TvRefreshControl.instance.refresh(RefreshType.WillPlay)
        }
        // Runs after failures too.
        TvRefreshControl.instance.countPrograms()
    }
}
