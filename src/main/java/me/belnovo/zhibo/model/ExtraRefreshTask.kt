/*
 * An incremental refresh step: it asks the server for upcoming programmes of the current channel
 * list, merges the reply into those channels and signals an Extra refresh. Programmes are
 * recounted whatever the outcome.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.TvWallListBean
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.utils.LogUtils

internal object ExtraRefreshTask : Runnable {
    override fun run() {
        LogUtils.debug("增量数据")
        // Stays null when the request throws, which skips the merge and refresh but still reaches
        // countPrograms.
        var resultIncrement: RequestResult<TvWallListBean>? = null
        // The same list object is sent with the request and later given to
        // updateChannelsIncremental, so the merge targets exactly the channels that were queried.
        val list = TvRefreshControl.instance.channelList
        TvRefreshControl.instance.logRefresh("extra tvwall list size:" + list.size)
        try {
            resultIncrement = TvRefreshControl.instance.tvControl.getWillPlayListByChannels(list, ResponseListener<TvWallListBean>()).execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        TvRefreshControl.instance.logRefresh("extra tvwall size:" + resultIncrement?.data?.pgs?.size)
        val bean = resultIncrement?.data
        if (bean != null) {
            TvRefreshControl.instance.updateChannelsIncremental(list, bean)
            TvRefreshControl.instance.refresh(RefreshType.Extra)
        }
        // Runs on success and failure alike.
        TvRefreshControl.instance.countPrograms()
    }

}
