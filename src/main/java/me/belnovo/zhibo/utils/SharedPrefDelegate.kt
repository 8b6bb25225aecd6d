/*
 * A property delegate that persists one key in a SharedPreferences file; each get reads the file
 * and each set writes it, and both are logged. The runtime type of the default or the written
 * value chooses the accessor. Long, String, Int, Boolean, Float and null are handled; any other
 * type throws IllegalArgumentException.
 */
package me.belnovo.zhibo.utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 基于 SharedPreferences 的属性委托
 */
class SharedPrefDelegate<T>(val context: Context, private val name: String, private val defaultValue: T, val prefName: String = "default") : ReadWriteProperty<Any?, T> {


    /**
     * The file is opened in private mode on first access, not when the delegate is built.
     */
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> readValue(key: String, defaultValue: T): T {
        return with(prefs) {
            // A null default cannot reveal a type, so the value is read as a String and cast to T.
            if (defaultValue == null) {
                getString(key, null) as T
            } else {
                when (defaultValue) {
                    is Long -> getLong(key, defaultValue)
                    is String -> getString(key, defaultValue)
                    is Int -> getInt(key, defaultValue)
                    is Boolean -> getBoolean(key, defaultValue)
                    is Float -> getFloat(key, defaultValue)
                    else -> throw IllegalArgumentException("This type can be saved into Preferences")
                } as T
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <U> writeValue(key: String, value: U) {
        // apply() writes to disk asynchronously but updates the in-memory map at once, so the next
        // read sees the new value.
        with(prefs.edit()) {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                // A null value goes through putString with null, which SharedPreferences treats as
                // removing the key. Later reads then return the default.
                null -> putString(key, null)
                else -> throw IllegalArgumentException("This type can be saved into Preferences")
            }.apply()
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val value = readValue(name, defaultValue)
        LogUtils.debug("read from sharepreference:" + name + "," + value)
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        LogUtils.debug("put into sharepreference:" + name + "," + value)
        writeValue(name, value)
    }

    /**
     * Casting defaultValue to Boolean throws ClassCastException when the delegate holds another
     * type.
     */
    fun readBoolean(): Boolean {
        return with(prefs) {
            getBoolean(name, defaultValue as Boolean)
        }
    }
}
