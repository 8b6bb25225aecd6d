/*
 * A full refresh step: it fetches the complete programme wall for the current channel list through
 * fetchWithRetry, replaces channel data from the reply and signals a Full refresh. Programmes are
 * then recounted whatever the outcome.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.TvWallListBean
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.utils.LogUtils

internal object FullRefreshTask : Runnable {
    override fun run() {
        LogUtils.debug("全量数据")
        val list = TvRefreshControl.instance.channelList
        TvRefreshControl.instance.logRefresh("full list size:" + list.size)
        var resultFull: RequestResult<TvWallListBean>? = null
        try {
            // The blocking request is wrapped in a lambda so that fetchWithRetry controls when it
            // executes. The path and the "全量" label are passed alongside it.
            resultFull = TvRefreshControl.instance.fetchWithRetry("/m/tvwalllist", {
                TvRefreshControl.instance.tvControl.getWallListByChannels(list, ResponseListener<TvWallListBean>()).execute()
            }, "全量")
            LogUtils.debug("res:" + resultFull?.status + "," + resultFull?.code + "," + resultFull?.data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A null bean, whether from an exception or a reply without data, leaves channel data
        // unchanged and skips the Full refresh.
        val bean = resultFull?.data
        TvRefreshControl.instance.logRefresh("full tvwall size:" + bean?.pgs?.size)
        if (bean != null) {
            TvRefreshControl.instance.updateChannels(list, bean)
            TvRefreshControl.instance.refresh(RefreshType.Full)
        }
        // Counted even when nothing was fetched.
        TvRefreshControl.instance.countPrograms()

    }
}
