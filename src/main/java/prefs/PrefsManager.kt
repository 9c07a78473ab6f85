/*
 * Wraps one private SharedPreferences file, opened once from the application context, with typed
 * getters and setters keyed by string. Every write goes through apply, so it lands in memory at
 * once and on disk later. getString, getRegion and getLanguage return null for a missing key,
 * while the other getters return the default given.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's preferences: SharedPreferences "valmera_pref". DataManager keeps its values here; the
 * network layer reads region and language from it for the request headers.
 */
@Singleton
class PrefsManager @Inject constructor(context: Context) {

    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getRegion(): String? = prefs.getString(PREF_KEY_REGION, null)

    fun getLanguage(): String? = prefs.getString(PREF_KEY_LANGUAGE, null)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getFloat(key: String, default: Float): Float = prefs.getFloat(key, default)

    fun putFloat(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }

    fun remove(vararg keys: String) {
        // All the listed keys are removed in one edit with a single apply, and a call with no keys
        // changes nothing.
        prefs.edit().apply { keys.forEach { remove(it) } }.apply()
    }

    /** Removes every key except those listed. */
    fun clearExcept(keep: Set<String>) {
        // The key set is read from the stored values before the edit is applied. For example,
        // stored keys a, b and c with keep {b} removes a and c.
        prefs.edit().apply { prefs.all.keys.filter { it !in keep }.forEach { remove(it) } }.apply()
    }

    companion object {
        const val PREF_NAME = "valmera_pref"
        const val PREF_KEY_REGION = "PREF_KEY_REGION"
        const val PREF_KEY_LANGUAGE = "PREF_KEY_LANGUAGE"
    }
}
