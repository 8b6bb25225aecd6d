/*
 * Runs the channel-info request synchronously through TvRefreshControl.instance.tvControl with a
 * fresh listener and hands back its RequestResult, so the caller blocks until the request
 * finishes.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.ChannelInfoFull
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult

internal object ChannelListFetch : () -> RequestResult<ChannelInfoFull> {
    override fun invoke(): RequestResult<ChannelInfoFull> {
        return TvRefreshControl.instance.tvControl.getChannelInfoFull(ResponseListener<ChannelInfoFull>()).execute()
    }
}
