package config

import android.annotation.SuppressLint
import android.provider.Settings
import co.valmera.app.ValmeraApplication
import java.util.UUID

/**
 * Device-level settings: the device id sent with every request ("Device-Id" header). It is the
 * system's ANDROID_ID, or, where the system gives none, a random id kept in valmera_pref.
 */
object AppConfig2 {
    private const val PREF_KEY_DEVICE_ID = "PREF_KEY_DEVICE_ID"

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val context = ValmeraApplication.getAppContext() ?: return ""
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences("valmera_pref", android.content.Context.MODE_PRIVATE)
        return prefs.getString(PREF_KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(PREF_KEY_DEVICE_ID, it).apply()
        }
    }

    // the base a listing's query string is parsed against
    fun getBaseUrl(): String = AppConfig.baseUrl()

    /** This device's push token as last registered with the server (valmera_pref), or null. */
    fun getAppToken(): String? = ValmeraApplication.getAppContext()
        ?.getSharedPreferences("valmera_pref", android.content.Context.MODE_PRIVATE)?.getString("PREF_KEY_DEVICE_TOKEN", null)

    /** The org's code (AppConfig's), as the coupon details screen reads it. */
    fun getOrgCode(): String = AppConfig.getOrgCode()
}
