package me.belnovo.zhibo

import android.annotation.SuppressLint
import me.belnovo.zhibo.utils.PrefDelegateFactory

@SuppressLint("StaticFieldLeak")
object UserConfig {
    var open_skip_start_end: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconifg_open_skip_start_end", false)
    var disable_ad: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_disable_ad", false)
    var disable_vip: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_disable_vip", true)
    var disable_discover: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_disable_discover", true)
    var dianbo_enable: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_enable_dianbo", !AppConfig.isDebugMode())
    var drag_seek_step: Long by PrefDelegateFactory
            .createDelegateDefault("userconfig_drag_seek_step", 1000L)
    var allow_play_video_with_mobile_net: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_allow_play_video_with_mobile_net", false)
    var enable_tvmaoll_priority_show: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_enable_tvwall_log", false)
}
