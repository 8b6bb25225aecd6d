package me.belnovo.zhibo.model

import me.belnovo.zhibo.config.AppConfig
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.model.cache.TypedCachingRequest
import me.belnovo.zhibo.utils.Logger
import me.belnovo.zhibo.utils.UrlParserManager
import me.belnovo.zhibo.utils.download.HttpParams
import com.google.gson.reflect.TypeToken

class LiveJarCallback(private val installJars: Boolean, url: String, params: HttpParams, responseType: TypeToken<LiveJarFullBean>) : TypedCachingRequest<LiveJarFullBean>(url, params, responseType) {

    override fun onSuccess(t: LiveJarFullBean?) {
        if (t?.ad_params != null) {
            AppConfig.adParams = t.ad_params!!
            Logger.buildTag("tavi  AppParams.ad_params : " + AppConfig.adParams)
        } else {
            Logger.buildTag("tavi  t.ad_params = null")
        }
        if (installJars) {
            UrlParserManager.updateAllJars(t?.liveJar, t?.sourceJar, t?.jar_key)
        }
    }
}
