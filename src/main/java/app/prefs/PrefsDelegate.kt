/*
 * Backs a Kotlin property with one key in the private preferences file
 * "com_welderex_module_network", so reading the property loads the stored value and assigning it
 * stores one. The runtime type of the default, on read, or of the new value, on write, selects the
 * typed getter or putter. Long, String, Int, Boolean, Float and string sets are handled, and any
 * other type throws IllegalArgumentException. Every access logs its key and value.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.welderex.log.api.WelderexLogApi
import kotlin.reflect.KProperty

/**
 * 使用属性委托的方式来使用SharedPreferences
 */
class PrefsDelegate<T>(private val context: Context, private val key: String, private val default: T) {

    /**
     * Opened from the application context, and only on the first read or write.
     */
    private val prefsLazy = lazy { context.applicationContext.getSharedPreferences("com_welderex_module_network", Context.MODE_PRIVATE) }
    private val prefs: SharedPreferences by prefsLazy


    private fun readValue(key: String, default: T): T {
        val ret: Any? = with(prefs) {
            // Example: a default of 0L reads through getLong, while a null default matches no
            // branch and throws.
            when (default) {
                is Long -> getLong(key, default)
                is String -> getString(key, default)
                is Int -> getInt(key, default)
                is Boolean -> getBoolean(key, default)
                is Float -> getFloat(key, default)
                is Set<*> -> getStringSet(key, default as Set<String>)
                else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
            }
        }
        WelderexLogApi.info(tag, "getSharedPreferences(key=$key, value=$ret)")

        // The unchecked cast holds because the chosen getter matches the default's type.
        return ret as T
    }

    private fun writeValue(key: String, value: T) =
            with(prefs.edit()) {
                when (value) {
                    is Long -> putLong(key, value as Long)
                    is String -> putString(key, value as String)
                    is Int -> putInt(key, value as Int)
                    is Boolean -> putBoolean(key, value as Boolean)
                    is Float -> putFloat(key, value as Float)
                    is Set<*> -> putStringSet(key, value as Set<String>)
                    else -> throw IllegalArgumentException("SharedPreferences can't be save this type value=" + value)
                }
                // apply returns at once and writes to disk later; reads in the same process see
                // the new value immediately.
                apply()

                WelderexLogApi.info(tag, "putSharedPreferences(key=$key, value=$value)")
            }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = readValue(key, default)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = writeValue(key, value)

    companion object {
        private val tagLazy = lazy { PrefsDelegate::class.java.simpleName }

        private val tag by tagLazy
    }
}
