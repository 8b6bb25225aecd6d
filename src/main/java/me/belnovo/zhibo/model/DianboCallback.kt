/*
 * After parsing, runs each list item's name through TvControl.formatName in place; a null result
 * or null list leaves nothing to change.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.model.cache.CachingRequest
import me.belnovo.zhibo.utils.download.HttpParams

class DianboCallback(url: String, params: HttpParams, responseClass: Class<DianboBean>) : CachingRequest<DianboBean>(url, params, responseClass) {

    override fun onResult(result: DianboBean?) {
        if (result != null) {
            if (result.list != null) {
                result.list?.forEach { it.name = TvControl.formatName(it.name) }
            }
        }
    }


}
