/*
 * Creates SharedPrefDelegate instances, either with a given context or with DeviceUtils'
 * application context. They use the "default" preferences file or a named one.
 */
package me.belnovo.zhibo.utils

import android.content.Context

object PrefDelegateFactory {

    fun <T> createDelegate(context: Context, name: String, defaultValue: T): SharedPrefDelegate<T> {
        return SharedPrefDelegate(context, name, defaultValue)
    }

    fun <T> createDelegateDefault(name: String, defaultValue: T): SharedPrefDelegate<T> {
        return SharedPrefDelegate(DeviceUtils.getAppContext(), name, defaultValue)
    }

    /**
     * preferName picks the preferences file, and name is the key inside it.
     */
    fun <T> createDelegateInFile(name: String, defaultValue: T, preferName: String): SharedPrefDelegate<T> {
        return SharedPrefDelegate(DeviceUtils.getAppContext(), name, defaultValue, preferName)
    }
}
