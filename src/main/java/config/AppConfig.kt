package config

import android.annotation.SuppressLint
import android.provider.Settings
import co.valmera.app.ValmeraApplication
import java.util.UUID

/**
 * Settings of the app's backends and identity: base URLs, org id and code, app id, versions, and
 * the device id sent with every request.
 * Nothing here is a fixed host: the base URL comes from the system property "valmera.baseUrl"
 * (default http://127.0.0.1:8080/, this machine), or from [setBaseUrl] (tests, BuildVariantChecker).
 * Each backend lives under its own path of that base URL.
 */
object AppConfig {
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    @Volatile
    private var baseUrl: String = normalise(System.getProperty("valmera.baseUrl") ?: DEFAULT_BASE_URL)

    @Volatile
    private var orgId: String = System.getProperty("valmera.orgId") ?: "1"

    @Volatile
    private var orgCode: String = System.getProperty("valmera.orgCode") ?: "valmera"

    @Volatile
    private var appId: String = System.getProperty("valmera.appId") ?: "com.example.learningapp"

    @Volatile
    private var apiVersion: String = System.getProperty("valmera.apiVersion") ?: "1"

    private const val APP_VERSION = "1.0"

    /** Points every backend at [url] (a trailing slash is added when missing). */
    @JvmStatic
    fun setBaseUrl(url: String) {
        baseUrl = normalise(url)
    }

    @JvmStatic
    fun setOrg(id: String, code: String) {
        orgId = id
        orgCode = code
    }

    @JvmStatic
    fun setAppId(id: String) {
        appId = id
    }

    @JvmStatic
    fun setApiVersion(version: String) {
        apiVersion = version
    }

    private fun normalise(url: String) = if (url.endsWith("/")) url else "$url/"

    @JvmStatic fun baseUrl(): String = baseUrl
    @JvmStatic fun apiUrl(): String = baseUrl + "api/"
    @JvmStatic fun chatUrl(): String = baseUrl + "chat/"
    @JvmStatic fun cmsUrl(): String = baseUrl + "cms/"
    @JvmStatic fun diyUrl(): String = baseUrl + "diy/"
    @JvmStatic fun qlUrl(): String = baseUrl + "graphql/"
    @JvmStatic fun trackerUrl(): String = baseUrl + "tracker/"
    @JvmStatic fun roadBlockUrl(): String = baseUrl + "roadblock/"
    @JvmStatic fun multimediaUrl(): String = baseUrl + "multimedia/"
    @JvmStatic fun ipAddressUrl(): String = baseUrl + "ip/"

    @JvmStatic fun appVersion(): String = APP_VERSION
    @JvmStatic fun apiVersion(): String = apiVersion
    @JvmStatic fun getOrgId(): String = orgId
    @JvmStatic fun getOrgCode(): String = orgCode
    @JvmStatic fun getAppId(): String = appId

    // home: the app's version as the start and login screens report it
    @JvmStatic fun getVersionName(): String = APP_VERSION
    @JvmStatic fun getVersionCode(): Int = 1

    private const val PREF_KEY_DEVICE_ID = "PREF_KEY_DEVICE_ID"

    /**
     * The device id sent with every request ("Device-Id" header): the system's ANDROID_ID, or, where
     * the system gives none, a random id kept in valmera_pref.
     */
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

    /** This device's push token as last registered with the server (valmera_pref), or null. */
    fun getAppToken(): String? = ValmeraApplication.getAppContext()
        ?.getSharedPreferences("valmera_pref", android.content.Context.MODE_PRIVATE)?.getString("PREF_KEY_DEVICE_TOKEN", null)
}

// the settings screen reads the version as a property
val AppConfig.versionName: String get() = AppConfig.getVersionName()
