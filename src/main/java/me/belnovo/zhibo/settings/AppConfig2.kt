package me.belnovo.zhibo.settings

import me.belnovo.zhibo.utils.PrefDelegateFactory

object AppConfig2 {

    /**
     * 广告参数
     */
    private val adParamsDelegate = PrefDelegateFactory.instance.createDelegateDefault("ad_params", null)

    var ad_params: String by adParamsDelegate

    /**
     * 预准备时间
     */
    private val videoPrepareIntervalDelegate = PrefDelegateFactory.instance.createDelegateDefault("video_prepare_interval", 10)

    var video_prepare_interval: Int by videoPrepareIntervalDelegate

    /**
     * 预抓取时间
     */
    private val videoCatchIntervalDelegate = PrefDelegateFactory.instance.createDelegateDefault("video_catch_interval", 10)

    var video_catch_interval: Int by videoCatchIntervalDelegate

    /**
     * IP 定位的 postid
     */
    private val ipLocationPostidDelegate = PrefDelegateFactory.instance.createDelegateDefault("ip_location_postid", null)

    var ip_location_postid: String by ipLocationPostidDelegate

    /**
     * IP 定位用的淘宝json串
     */
    private val ipLocationTaobaoJsonDelegate = PrefDelegateFactory.instance.createDelegateDefault("ip_location_taobao_json", null)

    var ip_location_taobao_json: String by ipLocationTaobaoJsonDelegate
}
