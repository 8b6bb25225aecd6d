/*
 * User settings object whose properties each read and write a stored preference through a delegate
 * from PrefDelegateFactory. Each delegate is given a fixed key and the default value used when
 * nothing is stored yet.
 */
package me.belnovo.zhibo

import android.annotation.SuppressLint
import me.belnovo.zhibo.utils.PrefDelegateFactory

@SuppressLint("StaticFieldLeak")
object UserConfig {
    /**
     * Exposes the object to Java callers as a static field, so they can write UserConfig.instance.
     */
    @JvmField
    val instance = this
    var openSkipStartEnd: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconifg_open_skip_start_end", false)
    var disableAd: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_disable_ad", false)
    var disableVip: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_disable_vip", true)
    var disableDiscover: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_disable_discover", true)
    /**
     * The default is the opposite of debug mode, evaluated once when the object is first
     * initialised.
     */
    var enableDianbo: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_enable_dianbo", !AppConfig.isDebugMode())
    /**
     * Defaults to 1000 when no value is stored; the value is a Long, unlike the Boolean settings
     * around it.
     */
    var dragSeekStep: Long by PrefDelegateFactory
            .createDelegateDefault("userconfig_drag_seek_step", 1000L)
    var allowPlayVideoWithMobileNet: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_allow_play_video_with_mobile_net", false)
    var enableTvwallLog: Boolean by PrefDelegateFactory
            .createDelegateDefault("userconfig_enable_tvwall_log", false)
}
