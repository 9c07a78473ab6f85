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

    companion object {
        const val PREF_NAME = "valmera_pref"
        const val PREF_KEY_REGION = "PREF_KEY_REGION"
        const val PREF_KEY_LANGUAGE = "PREF_KEY_LANGUAGE"
    }
}
