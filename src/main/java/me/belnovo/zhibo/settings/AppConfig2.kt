/*
 * Holds settings backed by preferences: each property reads and writes through a delegate that
 * PrefDelegateFactory makes from a fixed key and a default value.
 */
package me.belnovo.zhibo.settings

import me.belnovo.zhibo.utils.PrefDelegateFactory

object AppConfig2 {
    @JvmField
    val instance = this

    /**
     * 广告参数
     */
    private val adParamsDelegate = PrefDelegateFactory.createDelegateDefault<String?>("ad_params", null)

    var adParams: String? by adParamsDelegate

    /**
     * 预准备时间
     */
    private val videoPrepareIntervalDelegate = PrefDelegateFactory.createDelegateDefault("video_prepare_interval", 10)

    var videoPrepareInterval: Int by videoPrepareIntervalDelegate

    /**
     * 预抓取时间
     */
    private val videoCatchIntervalDelegate = PrefDelegateFactory.createDelegateDefault("video_catch_interval", 10)

    var videoCatchInterval: Int by videoCatchIntervalDelegate

    /**
     * IP 定位的 postid
     */
    private val ipLocationPostidDelegate = PrefDelegateFactory.createDelegateDefault<String?>("ip_location_postid", null)

    var ipLocationPostid: String? by ipLocationPostidDelegate

    /**
     * IP 定位用的淘宝json串
     */
    private val ipLocationTaobaoJsonDelegate = PrefDelegateFactory.createDelegateDefault<String?>("ip_location_taobao_json", null)

    var ipLocationTaobaoJson: String? by ipLocationTaobaoJsonDelegate
}
