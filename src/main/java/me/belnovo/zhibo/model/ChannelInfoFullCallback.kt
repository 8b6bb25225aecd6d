/*
 * Post-processes a parsed ChannelInfoFull in place. It copies each live source's url into its
 * address and formats every category name with TvControl.formatName. It then sorts each channel's
 * live sources by ascending orderId.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.ChannelInfoFull
import me.belnovo.zhibo.model.cache.CachingRequest
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.download.HttpParams
import com.google.gson.reflect.TypeToken

class ChannelInfoFullCallback(url: String, params: HttpParams, responseType: TypeToken<ChannelInfoFull>) : CachingRequest<ChannelInfoFull>(url, params, responseType) {

    /**
     * Only delegates to the parent, widening it to public.
     */
    @Throws(InterruptedException::class)
    public override fun prepareRequest(): String {
        return super.prepareRequest()
    }

    override fun onResult(bean: ChannelInfoFull?) {
        // Logs "null" as the size when the bean or its list is absent.
        LogUtils.buildTag("channel  size when get:" + bean?.channelDataList?.size)
        if (bean?.channelDataList != null) {
            bean?.channelDataList?.forEach {
                it?.channelLiveInfos?.forEach {
                    channelLiveInfos ->
                    channelLiveInfos.address = (channelLiveInfos.url)
                }
            }
        }

        if (bean?.channelCategory != null) {
            bean.channelCategory.forEach {
                it.name = TvControl.formatName(it.name)
            }
        }
        // The stable in-place sort keeps equal orderIds in their received order; orders 3, 1, 2
        // become 1, 2, 3.
        bean?.channelDataList?.forEach { if (it.channelLiveInfos != null) it.channelLiveInfos.sortWith(ChannelOrderComparator.BY_ORDER) }//确保直播源顺序
    }
}
