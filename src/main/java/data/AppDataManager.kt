package data

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.jwplayer.JWSignatureData
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.ApiService
import co.valmera.app.data.network.NetworkSingleton
import com.google.gson.Gson
import com.google.gson.JsonObject
import config.AppConfig
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import prefs.PrefsManager
import utils.AppConstants

/**
 * DataManager: preferences through PrefsManager ("valmera_pref"), API calls through the Retrofit
 * interface that NetworkSingleton builds.
 */
@Singleton
class AppDataManager @Inject constructor(
    private val prefs: PrefsManager,
    private val network: NetworkSingleton
) : DataManager {

    private val gson = Gson()

    private val api: ApiService by lazy { network.getApiRetrofit2().create(ApiService::class.java) }

    override fun getAccessToken(): String? = prefs.getString(PREF_KEY_ACCESS_TOKEN)

    override fun setAccessToken(token: String?) = prefs.putString(PREF_KEY_ACCESS_TOKEN, token)

    override fun getUserId(): Int = prefs.getInt(PREF_KEY_USER_ID, -1)

    override fun saveUserId(userId: Int) = prefs.putInt(PREF_KEY_USER_ID, userId)

    /** The logged-in user's type (tutor, student, parent, …), -1 when unknown. */
    private fun getUserType(): Int = prefs.getInt(PREF_KEY_USER_TYPE, -1)

    override fun isSessionValid(): Boolean = !getAccessToken().isNullOrEmpty()

    override fun getOrgSettings(): OrgSettingsResponse? =
        prefs.getString(PREF_KEY_ORG_SETTINGS)?.let { gson.fromJson(it, OrgSettingsResponse::class.java) }

    override fun setOrgSettings(orgSettings: OrgSettingsResponse?) =
        prefs.putString(PREF_KEY_ORG_SETTINGS, orgSettings?.let { gson.toJson(it) })

    override fun isAnalyticsDisabled(): Boolean = prefs.getBoolean(PREF_KEY_ANALYTICS_DISABLED, false)

    override fun getAnalyticsUserId(): String = getUserId().toString()

    override fun getAnalyticsOrgId(): String = AppConfig.getOrgId()

    override fun getAnalyticsUserType(): String = getUserType().toString()

    override fun getAsyncQueueingFlag(): Int =
        prefs.getInt(PREF_KEY_ASYNC_QUEUEING, AppConstants.YesNo.NO.value)

    override fun saveOfflineLicense(contentId: String?, manifestUrl: String?, licenseUrl: String?, assetId: String?) {
        val licence = JsonObject().apply {
            addProperty("manifestUrl", manifestUrl)
            addProperty("licenseUrl", licenseUrl)
            addProperty("assetId", assetId)
        }
        prefs.putString(PREF_KEY_OFFLINE_LICENSE + contentId, licence.toString())
    }

    override fun getJwSignature(token: String?, url: String?, contentId: String?, isDownload: Boolean): Observable<JWSignatureData> =
        api.getJwSignature(token, url, contentId, isDownload)

    override fun saveOfflineData(token: String?, body: JsonObject): Observable<BaseResponseModel> =
        api.saveOfflineData(token, body)

    companion object {
        const val PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN"
        const val PREF_KEY_USER_ID = "PREF_KEY_USER_ID"
        const val PREF_KEY_USER_TYPE = "PREF_KEY_USER_TYPE"
        const val PREF_KEY_ORG_SETTINGS = "PREF_KEY_ORG_SETTINGS"
        const val PREF_KEY_ANALYTICS_DISABLED = "PREF_KEY_ANALYTICS_DISABLED"
        const val PREF_KEY_ASYNC_QUEUEING = "PREF_KEY_ASYNC_QUEUEING"
        const val PREF_KEY_OFFLINE_LICENSE = "PREF_KEY_OFFLINE_LICENSE_"
    }
}
