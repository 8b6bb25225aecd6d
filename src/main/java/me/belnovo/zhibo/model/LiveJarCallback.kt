/*
 * After parsing, stores the response's ad_params in AppConfig2 when present. When installJars is
 * set, it passes the live jar, source jar and jar key to UrlParserManager.updateAllJars.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.settings.AppConfig2
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.model.cache.TypedCachingRequest
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.UrlParserManager
import me.belnovo.zhibo.utils.download.HttpParams
import com.google.gson.reflect.TypeToken

class LiveJarCallback(private val installJars: Boolean, url: String, params: HttpParams, responseType: TypeToken<LiveJarFullBean>) : TypedCachingRequest<LiveJarFullBean>(url, params, responseType) {

    override fun onResult(t: LiveJarFullBean?) {
        // A null response or null ad_params leaves the previous AppConfig2.adParams in place.
        if (t?.ad_params != null) {
            AppConfig2.adParams = t.ad_params!!
            LogUtils.buildTag("tavi  AppParams.ad_params : " + AppConfig2.adParams)
        } else {
            LogUtils.buildTag("tavi  t.ad_params = null")
        }
        if (installJars) {
            // Runs even for a null response, passing all three values as null.
            UrlParserManager.updateAllJars(t?.liveJar, t?.sourceJar, t?.jar_key)
        }
    }
}
