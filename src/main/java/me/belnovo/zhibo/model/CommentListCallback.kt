/*
 * After parsing, sorts the comment list in place by ascending time using CommentTimeComparator, so
 * the oldest comment comes first; a null bean is left alone.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.CommentListBean
import me.belnovo.zhibo.model.cache.CachingRequest
import me.belnovo.zhibo.utils.download.HttpParams
import java.util.Collections

class CommentListCallback(
        private val query: HttpParams, url: String, params: HttpParams, responseClass: Class<CommentListBean>) : CachingRequest<CommentListBean>(url, params, responseClass) {

    override fun onResult(bean: CommentListBean?) {
        if (bean != null) {
            Collections.sort(bean.list, CommentTimeComparator.BY_TIME)
        }
    }
}
