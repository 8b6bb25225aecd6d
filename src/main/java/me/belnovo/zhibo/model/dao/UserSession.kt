/*
 * Keeps the current user's id, nickname, icon, first-open flag and VIP expiry in preferences, and
 * reads them back on each call rather than caching them. Id, name, icon and the first-open flag go
 * through PrefsStore. The VIP expiry goes through a SharedPrefDelegate bound to the "user_info"
 * file. VIP status comes from the stored expiry unless an in-memory override is set, and that
 * override lasts only as long as the process.
 */
package me.belnovo.zhibo.model.dao

import android.annotation.SuppressLint
import android.content.Context
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.PrefsStore
import me.belnovo.zhibo.utils.StringUtils

/**
 * 用户、用户会话相关
 */
@SuppressLint("StaticFieldLeak")
object UserSession {
    @JvmField
    val instance = this
    private var prefName = "user_info"
    private var vipOverride: Boolean? = null

    /**
     * prefName must be set above this line, because the delegate takes its value when it is
     * created. A stored value of 0 (the default) means no VIP date.
     */
    private var vipDatePref by PrefDelegateFactory.createDelegateInFile("vip_date", 0L, prefName)

    fun setVipDate(date: Long) {
        vipDatePref = date
    }

    fun clearUserId(context: Context) {
        val prefs = PrefsStore.getInstance()
        prefs.remove("kktv_user_id")
    }

    fun setVipOverride(vipOverride: Boolean?) {
        UserSession.vipOverride = vipOverride
    }

    /**
     * 用户Id，区分用户的唯一标示
     */
    fun setUserId(userId: String?) {
        PrefsStore.getInstance().putString("kktv_user_id", userId)
    }

    /**
     * Logged in only while getUserId yields a value that StringUtils.isEmpty does not reject.
     */
    fun isLoggedIn(): Boolean {
        return !StringUtils.isEmpty(getUserId())
    }

    /**
     * 用户昵称
     */
    fun setUserName(nickname: String?) {
        PrefsStore.getInstance().putStringCommit("kktv_user_name", nickname)
    }

    fun isFirstOpen(): Boolean {
        return PrefsStore.getInstance().getBoolean("app_first_open", true)
    }

    fun getUserId(): String? {
        return PrefsStore.getInstance()
                .getString("kktv_user_id", null)
    }

    /**
     * 用户头像
     */
    fun setUserIcon(icon: String?) {
        PrefsStore.getInstance().putStringCommit("kktv_user_icon", icon)
    }

    fun getUserName(): String? {
        return PrefsStore.getInstance()
                .getString("kktv_user_name", null)
    }

    fun getUserIcon(): String? {
        return PrefsStore.getInstance()
                .getString("kktv_user_icon", null)
    }

    fun getVipDate2(): Long {
        return vipDatePref
    }

    fun isVip(): Boolean? {
        // A non-null override always wins. Otherwise the user is VIP only while a positive expiry
        // is stored and has not passed. For example, with expiry 1000, a now of 999 gives true and
        // 1001 gives false.
        return if (vipOverride == null) getVipDate2() > 0 && System.currentTimeMillis() <= getVipDate2() else vipOverride
    }

    /**
     * 当前用户的概要（调试信息用）
     */
    object AppBuildInfo {
        /**
         * String concatenation prints a missing id as "user:null".
         */
        @JvmStatic
        fun getSummary(): String = "user:" + getUserId() + "_vip:" + isVip()
    }

    /**
     * isFirstOpen defaults to true until this stores false.
     */
    fun markFirstOpenDone() {
        PrefsStore.getInstance().putBoolean("app_first_open", false)
    }
}
