/*
 * Implements DataManager over three stores: values kept by PrefsManager, a Room database of
 * offline content, and ApiService instances built lazily from NetworkSingleton (main, chat and
 * roadblock Retrofits). Most API methods read the stored access token when called and pass it
 * first, so the returned Observable or Call carries the token of that moment. Some login calls
 * send no token, and some calls take the token from the caller. Only a few methods subscribe here
 * themselves: device token, user refresh, message data and the org-settings load.
 */
package data

import co.valmera.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.valmera.app.data.model.grow.posters.PostersModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.classes.ClassOptionsModel
import co.valmera.app.data.model.base.AuthTokenModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.jwplayer.JWSignatureData
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.login_signup_otp.UsersRegisterVerifyAPIResponse
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.ApiService
import co.valmera.app.data.network.NetworkSingleton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import config.AppConfig
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Call
import prefs.PrefsManager
import utils.AppConstants
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * DataManager: preferences through PrefsManager ("valmera_pref"), API calls through the Retrofit
 * interface that NetworkSingleton builds.
 */
@Singleton
class AppDataManager @Inject constructor(
    private val prefs: PrefsManager,
    private val network: NetworkSingleton
) : DataManager {

    /**
     * One Gson for the JSON this class keeps in preferences: help videos, org settings,
     * organization details and message data. A few methods below make their own Gson instead.
     */
    private val gson = Gson()

    /**
     * Built on the first API call, not at injection, so NetworkSingleton's Retrofit setup runs
     * only when a request is first made. Every later call reuses this instance.
     */
    private val api: ApiService by lazy { network.getApiRetrofit2().create(ApiService::class.java) }

    /**
     * Null when no token is stored. isSessionValid treats an empty string the same as null.
     */
    override fun getAccessToken(): String? = prefs.getString(PREF_KEY_ACCESS_TOKEN)

    override fun setAccessToken(token: String?) = prefs.putString(PREF_KEY_ACCESS_TOKEN, token)

    /**
     * Gives -1 when no user is stored. getTutorId, getAnalyticsUserId, getSelectedUserId's callers
     * and getUser all derive from this key, so they show -1 too.
     */
    override fun getUserId(): Int = prefs.getInt(PREF_KEY_USER_ID, -1)

    override fun saveUserId(userId: Int) = prefs.putInt(PREF_KEY_USER_ID, userId)

    /**
     * Gives -1 when unset. getUserRole and getAnalyticsUserType read this same value.
     */
    override fun getUserType(): Int = prefs.getInt(PREF_KEY_USER_TYPE, -1)

    override fun setUserType(userType: Int) = prefs.putInt(PREF_KEY_USER_TYPE, userType)

    override fun getRefreshToken(): String? = prefs.getString(PREF_KEY_REFRESH_TOKEN)

    override fun setRefreshToken(refreshToken: String?) = prefs.putString(PREF_KEY_REFRESH_TOKEN, refreshToken)

    override fun setTokenExpiryTime(expiryTime: String?) = prefs.putString(PREF_KEY_TOKEN_EXPIRY_TIME, expiryTime)

    override fun setGuestToken(token: String?) = prefs.putString(PREF_KEY_GUEST_TOKEN, token)

    /**
     * Defaults to the logged-out mode's type, so a fresh install counts as logged out. isLoggedIn
     * compares against the logged-in type.
     */
    override fun getLoginMode(): Int = prefs.getInt(PREF_KEY_LOGIN_MODE, AppConstants.LoginMode.MODE_LOGGED_OUT.type)

    /**
     * Only the enum's int type is stored, not its name, so getLoginMode returns an Int.
     */
    override fun setLoginMode(mode: AppConstants.LoginMode) = prefs.putInt(PREF_KEY_LOGIN_MODE, mode.type)

    /**
     * Gives 0 when unset.
     */
    override fun getLoginType(): Int = prefs.getInt(PREF_KEY_LOGIN_TYPE, 0)

    override fun getUserName(): String? = prefs.getString(PREF_KEY_USER_NAME)

    /**
     * Returns an empty string, never null, when unset. getFallbackName returns this unchanged.
     */
    override fun getEmail(): String = prefs.getString(PREF_KEY_EMAIL) ?: ""

    override fun getMobile(): String = prefs.getString(PREF_KEY_MOBILE) ?: ""

    /**
     * Returns the stored mobile, or null when none is stored. getMobile turns a missing value into
     * an empty string, and takeIf rejects that empty string.
     */
    override fun getDisplayName(): String? = getMobile().takeIf { it.isNotEmpty() }

    override fun getFallbackName(): String = getEmail()

    /**
     * Writes all three keys, so a null argument overwrites an earlier value. refreshUser relies on
     * this to copy the server's user record.
     */
    override fun setUserDetails(name: String?, mobile: String?, email: String?) {
        prefs.putString(PREF_KEY_USER_NAME, name)
        prefs.putString(PREF_KEY_MOBILE, mobile)
        prefs.putString(PREF_KEY_EMAIL, email)
    }

    /**
     * Writes the same key that getMobile and setUserDetails use, so it also changes what
     * getDisplayName returns.
     */
    override fun setPrimaryMobile(mobile: String?) = prefs.putString(PREF_KEY_MOBILE, mobile)

    override fun setSecondaryMobile(mobile: String?) = prefs.putString(PREF_KEY_SECONDARY_MOBILE, mobile)

    /** A session starts with no number of its own. */
    override fun getDefaultPrimaryMobile(): String? = null

    /**
     * Like the primary default, this consults no stored value.
     */
    override fun getDefaultSecondaryMobile(): String? = null

    /**
     * Stores and returns the raw JSON string. Parsing is left to the caller.
     */
    override fun getStudentListJson(): String? = prefs.getString(PREF_KEY_STUDENT_LIST)

    override fun setStudentListJson(json: String?) = prefs.putString(PREF_KEY_STUDENT_LIST, json)

    /**
     * Gives -1 when no student is chosen. getSelectedUserId returns this same value.
     */
    override fun getSelectedStudentId(): Int = prefs.getInt(PREF_KEY_SELECTED_STUDENT_ID, -1)

    override fun setSelectedStudentId(studentId: Int) = prefs.putInt(PREF_KEY_SELECTED_STUDENT_ID, studentId)

    /**
     * Returns an empty string, never null, when unset.
     */
    override fun getPlanType(): String = prefs.getString(PREF_KEY_PLAN_TYPE) ?: ""

    /**
     * True only when the stored count is above zero. An unset count reads 0, so the result is
     * false.
     */
    override fun isSubscribed(): Boolean = getSubscriptionCount() > 0

    override fun getSubscriptionCount(): Int = prefs.getInt(PREF_KEY_SUBSCRIPTION_COUNT, 0)

    /**
     * Written by setCurrentSessionId. Gives -1 when unset, or when the id given there was not
     * numeric.
     */
    override fun getSessionId(): Int = prefs.getInt(PREF_KEY_SESSION_ID, -1)

    /**
     * Gives -1 for no caretaker tutor. caretakerParam turns that -1 into null for the enquiry
     * calls.
     */
    override fun getCaretakerTutorId(): Int = prefs.getInt(PREF_KEY_CARETAKER_TUTOR_ID, -1)

    override fun setCaretakerTutorId(tutorId: Int) = prefs.putInt(PREF_KEY_CARETAKER_TUTOR_ID, tutorId)

    /**
     * -1f marks an unset rate, distinct from a stored rate of 0.
     */
    override fun getTaxRate(): Float = prefs.getFloat(PREF_KEY_TAX_RATE, -1f)

    override fun setTaxRate(taxRate: Float) = prefs.putFloat(PREF_KEY_TAX_RATE, taxRate)

    override fun setNotificationEnabled(enabled: Boolean) = prefs.putBoolean(PREF_KEY_NOTIFICATION_ENABLED, enabled)

    override fun getDeviceToken(): String? = prefs.getString(PREF_KEY_DEVICE_TOKEN)

    override fun setDeviceToken(token: String?) = prefs.putString(PREF_KEY_DEVICE_TOKEN, token)

    /**
     * Gives 0 when no sync time was ever stored.
     */
    override fun getLastSyncTime(): Long = prefs.getLong(PREF_KEY_LAST_SYNC_TIME, 0L)

    /**
     * Defaults to NO's value when unset.
     */
    override fun getSyncFlag(): Int = prefs.getInt(PREF_KEY_SYNC_FLAG, AppConstants.YesNo.NO.value)

    override fun setSyncFlag(flag: Int) = prefs.putInt(PREF_KEY_SYNC_FLAG, flag)

    override fun isDataSynced(): Boolean = getSyncFlag() != AppConstants.YesNo.YES.value

    /**
     * Drops the queued data that syncData would send and resets the flag. The next syncData then
     * sends an empty JSON object.
     */
    override fun clearPendingData() {
        prefs.remove(PREF_KEY_PENDING_DATA)
        setSyncFlag(AppConstants.YesNo.NO.value)
    }

    /**
     * Hands PrefsManager the keys to keep: CACHE_KEYS plus region and language. The tokens, user
     * details and login mode are not among them.
     */
    override fun clearSessionData() =
        prefs.clearExcept(CACHE_KEYS + setOf(PrefsManager.PREF_KEY_REGION, PrefsManager.PREF_KEY_LANGUAGE))

    /**
     * The spread turns the set into varargs. Only the cached org keys are named, so the tokens and
     * user keys are untouched.
     */
    override fun clearCache() = prefs.remove(*CACHE_KEYS.toTypedArray())

    /**
     * Falls back to AppConfig's org id, converted to Int, when none is stored. getAnalyticsOrgId
     * always uses the AppConfig value instead.
     */
    override fun getOrgId(): Int = prefs.getInt(PREF_KEY_ORG_ID, AppConfig.getOrgId().toInt())

    /**
     * Gives 0 when unset.
     */
    override fun getOrgType(): Int = prefs.getInt(PREF_KEY_ORG_TYPE, 0)

    /**
     * Gives 1 when unset.
     */
    override fun getOrgCount(): Int = prefs.getInt(PREF_KEY_ORG_COUNT, 1)

    /**
     * Returns the organization's raw JSON. getOrganization, getOrgColorCode and
     * getHelpAndSupportInfo parse it again on every call.
     */
    override fun getOrganizationJson(): String? = prefs.getString(PREF_KEY_ORG_DETAILS)

    override fun setOrgDetailsJson(json: String?) = prefs.putString(PREF_KEY_ORG_DETAILS, json)

    /**
     * A TypeToken keeps the element type that the erased ArrayList class alone would lose. When
     * nothing is stored, a new empty list is returned, never null.
     */
    override fun getHelpVideos(): ArrayList<HelpVideoData> =
        prefs.getString(PREF_KEY_HELP_VIDEOS)?.let { gson.fromJson<ArrayList<HelpVideoData>>(it, object : TypeToken<ArrayList<HelpVideoData>>() {}.type) }
            ?: ArrayList()

    /**
     * A null list passes null to putString instead of JSON text.
     */
    override fun setHelpVideos(helpVideos: ArrayList<HelpVideoData>?) =
        prefs.putString(PREF_KEY_HELP_VIDEOS, helpVideos?.let { gson.toJson(it) })

    /**
     * The setters from here through setNewLiveArch copy org settings into single keys. All of
     * these keys are in CACHE_KEYS, so clearSessionData keeps them and clearCache removes them.
     */
    override fun setStoreEnabled(value: Int) = prefs.putInt(PREF_KEY_STORE_ENABLED, value)
    override fun setGroupStudyEnabled(value: Int) = prefs.putInt(PREF_KEY_GROUP_STUDY_ENABLED, value)
    override fun setYoutubeKey(value: String?) = prefs.putString(PREF_KEY_YOUTUBE_KEY, value)
    override fun setWatermarkActive(value: Int) = prefs.putInt(PREF_KEY_WATERMARK_ACTIVE, value)
    override fun setTotalStudents(value: String?) = prefs.putString(PREF_KEY_TOTAL_STUDENTS, value)
    /**
     * A null date is stored as 0L, because the long key cannot hold null.
     */
    override fun setOrgCreatedDate(value: Long?) = prefs.putLong(PREF_KEY_ORG_CREATED_DATE, value ?: 0L)
    override fun setTotalSignedUp(value: Int) = prefs.putInt(PREF_KEY_TOTAL_SIGNED_UP, value)
    override fun setTotalStudyMaterial(value: Int) = prefs.putInt(PREF_KEY_TOTAL_STUDY_MATERIAL, value)
    override fun setAppUsageStartDate(value: String?) = prefs.putString(PREF_KEY_APP_USAGE_START_DATE, value)
    override fun setYoutubeHtml(value: String?) = prefs.putString(PREF_KEY_YOUTUBE_HTML, value)
    override fun setWebSocketEnabled(value: Int) = prefs.putInt(PREF_KEY_WEB_SOCKET_ENABLED, value)
    override fun setFacebookAppId(value: String?) = prefs.putString(PREF_KEY_FACEBOOK_APP_ID, value)
    override fun setFacebookClientToken(value: String?) = prefs.putString(PREF_KEY_FACEBOOK_CLIENT_TOKEN, value)
    override fun setRestrictScreenCast(value: Int) = prefs.putInt(PREF_KEY_RESTRICT_SCREEN_CAST, value)
    override fun setCurrencySymbol(value: String?) = prefs.putString(PREF_KEY_CURRENCY_SYMBOL, value)
    override fun setInternationalFormat(value: Int) = prefs.putInt(PREF_KEY_INTERNATIONAL_FORMAT, value)
    override fun setPostfix(value: Int) = prefs.putInt(PREF_KEY_POSTFIX, value)
    override fun setAppIconUrl(value: String?) = prefs.putString(PREF_KEY_APP_ICON_URL, value)
    override fun setOrgName(value: String?) = prefs.putString(PREF_KEY_ORG_NAME, value)
    override fun setContactUsJson(value: String?) = prefs.putString(PREF_KEY_CONTACT_US_JSON, value)
    override fun setSendSmsEnabled(value: Int) = prefs.putInt(PREF_KEY_SEND_SMS_ENABLED, value)
    override fun setNewStoreUi(value: Int) = prefs.putInt(PREF_KEY_NEW_STORE_UI, value)
    override fun setNewLoader(value: Int) = prefs.putInt(PREF_KEY_NEW_LOADER, value)
    override fun setWebStoreEnabled(value: Int) = prefs.putInt(PREF_KEY_WEB_STORE_ENABLED, value)
    override fun setWebStoreUrl(value: String?) = prefs.putString(PREF_KEY_WEB_STORE_URL, value)
    override fun setOrgAppColor(value: String?) = prefs.putString(PREF_KEY_ORG_APP_COLOR, value)
    override fun setImgMarketing(value: String?) = prefs.putString(PREF_KEY_IMG_MARKETING, value)
    override fun setDiy(value: Int) = prefs.putInt(PREF_KEY_DIY, value)
    override fun setBuildTypeFlag(value: Boolean) = prefs.putBoolean(PREF_KEY_BUILD_TYPE_FLAG, value)
    override fun setActiveSubscriber(value: Int) = prefs.putInt(PREF_KEY_ACTIVE_SUBSCRIBER, value)
    override fun setOfflineDeletionOnLogout(value: Int) = prefs.putInt(PREF_KEY_OFFLINE_DELETION_ON_LOGOUT, value)
    /**
     * Stores hours, not milliseconds. getCacheExpiry converts them when read.
     */
    override fun setOfflineCheckMaxHours(value: Long) = prefs.putLong(PREF_KEY_OFFLINE_CHECK_MAX_HOURS, value)
    override fun setCanAssignLiveClass(value: Int) = prefs.putInt(PREF_KEY_CAN_ASSIGN_LIVE_CLASS, value)
    override fun setCourseMultipleValidityEnabled(value: Int) = prefs.putInt(PREF_KEY_COURSE_MULTIPLE_VALIDITY_ENABLED, value)
    /**
     * Writes the same key that getCountryCode reads, so the org's country code is also the one
     * returned there.
     */
    override fun setCountryCode(value: String?) = prefs.putString(PREF_KEY_COUNTRY_CODE, value)
    override fun setDefaultLanguage(value: String?) = prefs.putString(PREF_KEY_DEFAULT_LANGUAGE, value)
    override fun setBatchesEnabled(value: Int) = prefs.putInt(PREF_KEY_BATCHES_ENABLED, value)
    override fun setEnquiryEnabled(value: Int) = prefs.putInt(PREF_KEY_ENQUIRY_ENABLED, value)
    override fun setLatestApkVersion(value: String?) = prefs.putString(PREF_KEY_LATEST_APK_VERSION, value)
    override fun setApkUrl(value: String?) = prefs.putString(PREF_KEY_APK_URL, value)
    override fun setForceUpdateApkEnabled(value: Int) = prefs.putInt(PREF_KEY_FORCE_UPDATE_APK_ENABLED, value)
    override fun setInitSocketOnLoad(value: Int) = prefs.putInt(PREF_KEY_INIT_SOCKET_ON_LOAD, value)
    override fun setNewLiveArch(value: Int) = prefs.putInt(PREF_KEY_NEW_LIVE_ARCH, value)

    /**
     * Only checks that a non-empty token is stored. It does not look at getLoginMode or at the
     * stored expiry time.
     */
    override fun isSessionValid(): Boolean = !getAccessToken().isNullOrEmpty()

    /**
     * Parses the stored JSON on every call, so each caller gets a newly built object. Returns null
     * when nothing is stored.
     */
    override fun getOrgSettings(): OrgSettingsResponse? =
        prefs.getString(PREF_KEY_ORG_SETTINGS)?.let { gson.fromJson(it, OrgSettingsResponse::class.java) }

    /**
     * A null value passes null to putString. loadOrgSettings writes here before it posts its
     * result.
     */
    override fun setOrgSettings(orgSettings: OrgSettingsResponse?) =
        prefs.putString(PREF_KEY_ORG_SETTINGS, orgSettings?.let { gson.toJson(it) })

    /**
     * Gives false when unset, so analytics are on unless the key was written.
     */
    override fun isAnalyticsDisabled(): Boolean = prefs.getBoolean(PREF_KEY_ANALYTICS_DISABLED, false)

    override fun getAnalyticsUserId(): String = getUserId().toString()

    /**
     * Reads AppConfig, not the stored org id, so it can differ from getOrgId once PREF_KEY_ORG_ID
     * is set.
     */
    override fun getAnalyticsOrgId(): String = AppConfig.getOrgId()

    override fun getAnalyticsUserType(): String = getUserType().toString()

    /**
     * Defaults to NO's value when unset.
     */
    override fun getAsyncQueueingFlag(): Int =
        prefs.getInt(PREF_KEY_ASYNC_QUEUEING, AppConstants.YesNo.NO.value)

    /**
     * Stores the three fields as one JSON object under the prefix plus contentId. A null field
     * becomes JSON null, and a null contentId gives a key ending in "null".
     */
    override fun saveOfflineLicense(contentId: String?, manifestUrl: String?, licenseUrl: String?, assetId: String?) {
        val licence = JsonObject().apply {
            addProperty("manifestUrl", manifestUrl)
            addProperty("licenseUrl", licenseUrl)
            addProperty("assetId", assetId)
        }
        prefs.putString(PREF_KEY_OFFLINE_LICENSE + contentId, licence.toString())
    }

    /**
     * The token is passed in by the caller rather than read from preferences, as with
     * saveOfflineData below.
     */
    override fun getJwSignature(token: String?, url: String?, contentId: String?, isDownload: Boolean): Observable<JWSignatureData> =
        api.getJwSignature(token, url, contentId, isDownload)

    override fun saveOfflineData(token: String?, body: JsonObject): Observable<BaseResponseModel> =
        api.saveOfflineData(token, body)

    /**
     * Sends the queued data stored under PREF_KEY_PENDING_DATA, or {} when there is none. Stored
     * text that is not a JSON object throws here, before any Observable is returned.
     */
    override fun syncData(): Observable<BaseResponseModel> {
        val pending = prefs.getString(PREF_KEY_PENDING_DATA)
        val body = if (pending.isNullOrEmpty()) JsonObject() else JsonParser.parseString(pending).asJsonObject
        return api.syncData(getAccessToken(), body)
    }

    /**
     * Attaches no stored access token, unlike most calls in this class.
     */
    override fun refreshAuthToken(body: JsonObject): Observable<AuthTokenModel> = api.refreshAuthToken(body)

    /**
     * Returns a Retrofit Call instead of an Observable, so the caller runs it with execute or
     * enqueue.
     */
    override fun refreshToken(body: JsonObject): Call<AuthTokenModel> = api.refreshToken(body)

    override fun updateDeviceToken(orgId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.updateDeviceToken(getAccessToken(), orgId, body)

    /**
     * Uses the caller's token, not the stored one, and returns a Call like refreshToken.
     */
    override fun logoutUser(token: String?, body: JsonObject): Call<BaseResponseModel> = api.logoutUser(token, body)

    /**
     * Returns a Call, but with the stored access token added.
     */
    override fun verifyOtp(body: JsonObject): Call<UsersRegisterVerifyAPIResponse> = api.verifyOtp(getAccessToken(), body)

    override fun fetchOrgDetails(orgId: Int): Observable<OrgDetailsResponse> = api.fetchOrgDetails(getAccessToken(), orgId)

    /**
     * tutorId may be null and is passed through as given.
     */
    override fun fetchFeeSettings(orgId: Int, tutorId: Int?): Observable<FeeSettingsModel> =
        api.fetchFeeSettings(getAccessToken(), orgId, tutorId)

    override fun createEzCreditLead(orgId: Int, body: JsonObject): Observable<CreateLeadResponse> =
        api.createEzCreditLead(getAccessToken(), orgId, body)

    /**
     * The tutor id is the logged-in user's id. There is no separate key for it.
     */
    override fun getTutorId(): Int = getUserId()

    /**
     * Hidden only when the stored flag is exactly 0. An unset flag reads 1, so the watermark shows
     * by default.
     */
    override fun isWatermarkHidden(): Boolean = prefs.getInt(PREF_KEY_WATERMARK_ACTIVE, 1) == 0

    override fun fetchPosterTags(orgId: Int): Observable<PosterFilterTagsResponseModel> =
        api.fetchPosterTags(getAccessToken(), orgId)

    /**
     * offset and limit page the posters within one category.
     */
    override fun fetchPosters(orgId: Int, categoryId: Int, offset: Int, limit: Int): Observable<PostersModel> =
        api.fetchPosters(getAccessToken(), orgId, categoryId, offset, limit)

    override fun markPosterShared(orgId: Int, posterId: Int): Observable<BaseResponseModel> =
        api.markPosterShared(getAccessToken(), orgId, posterId)

    // coins (credits)
    override fun getCreditHistory(orgId: Int, page: Int): Observable<co.valmera.app.data.model.credit.CreditsModel> =
        api.getCreditHistory(getAccessToken(), orgId, getUserId(), page)

    /**
     * Like getCreditHistory, this adds the stored user id. The body is a JSON object with one
     * field; for example, redeeming 500 coins sends {"coins":500}.
     */
    override fun redeemCoinsForSms(orgId: Int, coins: Int): Observable<co.valmera.app.data.model.credit.SmsRechargeResponseModel> =
        api.redeemCoinsForSms(getAccessToken(), orgId, getUserId(), JsonObject().apply { addProperty("coins", coins) })

    /**
     * Sends no user id, unlike the two coin calls above.
     */
    override fun getCreditInfo(orgId: Int): Observable<co.valmera.app.data.model.credit.CreditInfoModel> =
        api.getCreditInfo(getAccessToken(), orgId)

    // a batch's classes
    override fun getClassOptions(batchId: Int): Observable<ClassOptionsModel> = api.getClassOptions(getAccessToken(), batchId)

    override fun createClasses(batchId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.createClasses(getAccessToken(), batchId, body)

    override fun updateClass(batchId: Int, classId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.updateClass(getAccessToken(), batchId, classId, body)

    /**
     * timingId names one timing of the batch in the path.
     */
    override fun updateTiming(batchId: Int, timingId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.updateTiming(getAccessToken(), batchId, timingId, body)

    override fun getBatchTimings(batchId: Int, day: Int) = api.getBatchTimings(getAccessToken(), batchId, day)

    override fun deleteTiming(batchId: Int, timingId: Int): Observable<BaseResponseModel> = api.deleteTiming(getAccessToken(), batchId, timingId)

    /**
     * date and search may be null. offset and limit page the batch's classes.
     */
    override fun getBatchClasses(batchId: Int, date: String?, search: String?, offset: Int, limit: Int) =
        api.getBatchClasses(getAccessToken(), batchId, date, search, offset, limit)

    override fun deleteClass(batchId: Int, classId: Int): Observable<BaseResponseModel> = api.deleteClass(getAccessToken(), batchId, classId)

    override fun createEvent(body: JsonObject): Observable<BaseResponseModel> = api.createEvent(getAccessToken(), body)

    override fun updateEvent(eventId: Int, body: JsonObject): Observable<BaseResponseModel> = api.updateEvent(getAccessToken(), eventId, body)

    /**
     * Chat calls go through chatApi, a second ApiService on NetworkSingleton's chat Retrofit. This
     * call reads the stored token, while the conversation calls below take the token from the
     * caller.
     */
    override fun getConversations(conversationType: Int, listType: String, search: String?, offset: Int, limit: Int) =
        chatApi.getConversations(getAccessToken(), conversationType, listType, search, offset, limit)

    override fun getConversation(token: String?, conversationId: String?, selectedUserId: Int?, userId: Int) =
        chatApi.getConversation(token, conversationId, selectedUserId, userId)

    /**
     * Uses the same endpoint as getParentConversationMessages, with the parent argument set to
     * null.
     */
    override fun getConversationMessages(token: String?, conversationId: String?, fromMessageId: String?, selectedUserId: Int?, userId: Int) =
        chatApi.getConversationMessages(token, conversationId, null, fromMessageId, selectedUserId, userId)

    /**
     * fromParentId fills the argument that getConversationMessages leaves null.
     */
    override fun getParentConversationMessages(token: String?, conversationId: String?, fromParentId: String?, fromMessageId: String?, selectedUserId: Int?, userId: Int) =
        chatApi.getConversationMessages(token, conversationId, fromParentId, fromMessageId, selectedUserId, userId)

    /**
     * This call and the conversation calls that follow take the caller's token plus both
     * selectedUserId and userId.
     */
    override fun checkConversation(token: String?, participantId: Int, selectedUserId: Int?, userId: Int) =
        chatApi.checkConversation(token, participantId, selectedUserId, userId)

    override fun startConversation(token: String?, body: JsonObject, selectedUserId: Int?, userId: Int) =
        chatApi.startConversation(token, body, selectedUserId, userId)

    override fun updateConversation(token: String?, body: JsonObject, selectedUserId: Int?, userId: Int) =
        chatApi.updateConversationSettings(token, body, selectedUserId, userId)

    override fun updatePermission(token: String?, body: JsonObject, selectedUserId: Int?, userId: Int) =
        chatApi.updatePermission(token, body, selectedUserId, userId)

    override fun leaveConversation(token: String?, body: JsonObject, selectedUserId: Int?, userId: Int) =
        chatApi.leaveConversation(token, body, selectedUserId, userId)

    override fun deleteMessages(token: String?, body: JsonObject, selectedUserId: Int?, userId: Int) =
        chatApi.deleteMessages(token, body, selectedUserId, userId)

    override fun getConversationParticipants(token: String?, conversationId: String, search: String?, limit: Int, offset: Int, selectedUserId: Int?, userId: Int) =
        chatApi.getParticipants(token, conversationId, offset, limit, search)

    override fun getReportConversationMeta(token: String?, selectedUserId: Int?, userId: Int) =
        chatApi.getReportConversationMeta(token, selectedUserId, userId)

    override fun reportConversation(token: String?, report: co.valmera.app.data.model.chatV2.ReportAbusiveChat, selectedUserId: Int?, userId: Int) =
        chatApi.reportConversation(token, report, selectedUserId, userId)

    /**
     * The selected user is the selected student; both read one key.
     */
    override fun getSelectedUserId(): Int = getSelectedStudentId()

    override fun getUserImageUrl(): String? = prefs.getString("PREF_KEY_USER_IMAGE_URL")

    /**
     * The key is a fixed prefix plus key, so each download has its own entry. A null key gives the
     * literal suffix "null".
     */
    override fun getDownloadedFilePath(key: String?): String? = prefs.getString("PREF_KEY_DOWNLOADED_FILE_$key")

    /**
     * Writes under the same composed key that getDownloadedFilePath reads.
     */
    override fun saveDownloadedFilePath(key: String?, path: String?) = prefs.putString("PREF_KEY_DOWNLOADED_FILE_$key", path)

    /**
     * Defaults to NO's value when unset.
     */
    override fun getChatEnabled(): Int = prefs.getInt("PREF_KEY_CHAT_ENABLED", AppConstants.YesNo.NO.value)

    /**
     * Gives -1 when unset.
     */
    override fun getSelectedTutorId(): Int = prefs.getInt("PREF_KEY_SELECTED_TUTOR_ID", -1)

    override fun setSelectedTutorId(tutorId: Int) = prefs.putInt("PREF_KEY_SELECTED_TUTOR_ID", tutorId)

    override fun setSelectedId(id: Int) = prefs.putInt("PREF_KEY_SELECTED_ID", id)

    override fun getSelectedName(): String? = prefs.getString("PREF_KEY_SELECTED_NAME")

    override fun setSelectedName(name: String?) = prefs.putString("PREF_KEY_SELECTED_NAME", name)

    override fun getSelectedImageUrl(): String? = prefs.getString("PREF_KEY_SELECTED_IMAGE_URL")

    override fun setSelectedImageUrl(imageUrl: String?) = prefs.putString("PREF_KEY_SELECTED_IMAGE_URL", imageUrl)

    /**
     * Declared after the methods that use it. The lazy delegate exists from construction, and it
     * builds the chat Retrofit only on the first chat call.
     */
    private val chatApi: ApiService by lazy { network.getChatRetrofit().create(ApiService::class.java) }

    /**
     * Chat categories go through chatApi, with the stored token and the given org.
     */
    override fun getChatCategories(orgId: Int, parentIds: String?) = chatApi.getChatCategories(getAccessToken(), orgId, parentIds)

    override fun saveChatCategories(orgId: Int, body: JsonObject) = chatApi.saveChatCategories(getAccessToken(), orgId, body)

    /**
     * questionId may be null and goes as given.
     */
    override fun getCustomerFeedback(orgId: Int, questionId: Int?) = api.getCustomerFeedback(getAccessToken(), orgId, questionId)

    override fun submitCustomerFeedback(orgId: Int, feedbackId: Int, body: JsonObject) = api.submitCustomerFeedback(getAccessToken(), orgId, feedbackId, body)

    /**
     * The token comes from the caller, like the offline and logout calls.
     */
    override fun getSignedUrl(token: String?, body: JsonObject) = api.getSignedUrl(token, body)

    /**
     * PUTs the file's bytes to the signed URL through a new client from NetworkSingleton's default
     * builder. The given MIME type is the content type, or none if it does not parse. execute
     * blocks the calling thread until the response arrives, and use closes that response. True
     * means a 2xx status; network errors surface as exceptions.
     */
    override fun uploadFile(signedUrl: String, file: java.io.File, mimeType: String): Boolean {
        val request = okhttp3.Request.Builder().url(signedUrl)
            .put(file.asRequestBody(mimeType.toMediaTypeOrNull())).build()
        network.createDefaultClientBuilder().build().newCall(request).execute().use { return it.isSuccessful }
    }

    /**
     * Unlike getConversationParticipants, this uses the stored token. chatApi takes offset before
     * limit.
     */
    override fun getParticipants(conversationId: String, offset: Int, limit: Int, search: String?) =
        chatApi.getParticipants(getAccessToken(), conversationId, offset, limit, search)

    /**
     * The group chat calls from here through addParticipants use chatApi with the stored token.
     */
    override fun createConversation(body: JsonObject) = chatApi.createConversation(getAccessToken(), body)

    override fun updateConversation(conversationId: String, body: JsonObject) = chatApi.updateConversation(getAccessToken(), conversationId, body)

    override fun updateParticipant(conversationId: String, userId: Int, body: JsonObject) =
        chatApi.updateParticipant(getAccessToken(), conversationId, userId, body)

    override fun removeParticipant(conversationId: String, userId: Int) = chatApi.removeParticipant(getAccessToken(), conversationId, userId)

    override fun getChatUsers(type: String, isDirectChat: Boolean, search: String?, offset: Int, limit: Int) =
        chatApi.getChatUsers(getAccessToken(), type, isDirectChat, search, offset, limit)

    override fun getChatFilters(type: String, search: String?, offset: Int, limit: Int) = chatApi.getChatFilters(getAccessToken(), type, search, offset, limit)

    override fun addParticipants(conversationId: String, body: JsonObject) = chatApi.addParticipants(getAccessToken(), conversationId, body)

    /**
     * userId is a string here, and batchCode is optional.
     */
    override fun getUserProfile(userId: String, batchCode: String?) = api.getUserProfile(getAccessToken(), userId, batchCode)
    // a batch's students and join requests
    override fun getBatchStudents(batchCode: String?, status: String?, isActive: Int?, page: Int, search: String?): Observable<co.valmera.app.data.model.studentlist.StudentListModel> =
        api.getBatchStudents(getAccessToken(), batchCode, status, isActive, page, search)

    /**
     * Takes the same filters as getBatchStudents, but for a course id.
     */
    override fun getCourseStudents(courseId: Int, status: String?, isActive: Int?, page: Int, search: String?): Observable<co.valmera.app.data.model.studentlist.StudentListModel> =
        api.getCourseStudents(getAccessToken(), courseId, status, isActive, page, search)

    /**
     * studentId is left out of the body when null; accept and all are sent as 1 or 0. For example,
     * accepting every request with no student sends {"accept":1,"all":1}.
     */
    override fun respondToJoinRequests(batchCode: String?, studentId: Int?, accept: Boolean, all: Boolean): Observable<BaseResponseModel> {
        val body = JsonObject()
        if (studentId != null) body.addProperty("studentId", studentId)
        body.addProperty("accept", if (accept) 1 else 0)
        body.addProperty("all", if (all) 1 else 0)
        return api.respondToJoinRequests(getAccessToken(), batchCode, body)
    }

    /**
     * Only isActive goes in the body; the student is named in the path.
     */
    override fun updateBatchStudentStatus(batchCode: String?, studentId: Int, isActive: Int): Observable<BaseResponseModel> {
        val body = JsonObject()
        body.addProperty("isActive", isActive)
        return api.updateBatchStudent(getAccessToken(), batchCode, studentId, body)
    }

    /**
     * The student is named by id, and the batch by its code.
     */
    override fun removeBatchStudent(batchCode: String?, studentId: Int): Observable<BaseResponseModel> =
        api.removeBatchStudent(getAccessToken(), batchCode, studentId)
    // one batch
    override fun getBatchDetails(batchCode: String?, batchId: String?) = api.getBatchDetails(getAccessToken(), batchCode, batchId)

    override fun getBatchTabsOrder(batchCode: String?) = api.getBatchTabsOrder(getAccessToken(), batchCode)

    override fun saveBatchTabsOrder(batchCode: String?, body: JsonObject) = api.saveBatchTabsOrder(getAccessToken(), batchCode, body)

    override fun getBatchVideoStatus(batchCode: String?, videoKey: String?) = api.getBatchVideoStatus(getAccessToken(), batchCode, videoKey)

    override fun getBatchAnnouncements(batchCode: String?, page: Int) = api.getBatchAnnouncements(getAccessToken(), batchCode, page)

    override fun getBatchAssignments(batchId: Int, page: Int) = api.getBatchAssignments(getAccessToken(), batchId, page)

    override fun getBatchTests(batchCode: String?) = api.getBatchTests(getAccessToken(), batchCode)

    override fun getBatchLiveVideos(batchId: Int, source: Int) = api.getBatchLiveVideos(getAccessToken(), batchId, source)

    override fun createBatch(body: JsonObject) = api.createBatch(getAccessToken(), body)

    override fun updateBatch(batchCode: String?, body: JsonObject) = api.updateBatch(getAccessToken(), batchCode, body)

    override fun addBatchStudents(batchCode: String?, body: JsonObject) = api.addBatchStudents(getAccessToken(), batchCode, body)

    override fun updateBatchStudents(batchCode: String?, body: JsonObject) = api.updateBatchStudents(getAccessToken(), batchCode, body)

    override fun addBatchFaculty(batchCode: String?, body: JsonObject) = api.addBatchFaculty(getAccessToken(), batchCode, body)

    override fun addCourseFaculty(courseId: Int, body: JsonObject) = api.addCourseFaculty(getAccessToken(), courseId, body)

    /**
     * type picks the caretaker kind. The cownerdetails presenter passes "payment" or "enquiry".
     */
    override fun addCaretakers(type: String, body: JsonObject) = api.addCaretakers(getAccessToken(), type, body)

    override fun addStudentParents(studentId: Int, body: JsonObject) = api.addStudentParents(getAccessToken(), studentId, body)

    /**
     * The faculty is removed by batch id and tutor id, not by batch code.
     */
    override fun removeBatchFaculty(batchId: Int, tutorId: Int) = api.removeBatchFaculty(getAccessToken(), batchId, tutorId)

    override fun updateCaretaker(body: JsonObject) = api.updateCaretaker(getAccessToken(), body)

    /**
     * ApiService takes tutorId before type, the reverse of this method's order.
     */
    override fun removeCaretaker(type: String, tutorId: Int) = api.removeCaretaker(getAccessToken(), tutorId, type)

    override fun getBatchSettings(batchCode: String?) = api.getBatchSettings(getAccessToken(), batchCode)

    override fun updateBatchSettings(batchCode: String?, body: JsonObject) = api.updateBatchSettings(getAccessToken(), batchCode, body)

    override fun updateBatchArchive(batchCode: String?, body: JsonObject) = api.updateBatchArchive(getAccessToken(), batchCode, body)

    override fun deleteBatch(batchCode: String?) = api.deleteBatch(getAccessToken(), batchCode)

    override fun getYoutubeVideoDetails(videoId: String?) = api.getYoutubeVideoDetails(getAccessToken(), videoId)

    override fun addBatchVideo(batchId: Int, body: JsonObject) = api.addBatchVideo(getAccessToken(), batchId, body)

    override fun addFreeVideo(orgId: Int, body: JsonObject) = api.addFreeVideo(getAccessToken(), orgId, body)

    override fun addCourse(body: JsonObject) = api.addCourse(getAccessToken(), body)

    override fun addSubject(body: JsonObject) = api.addSubject(getAccessToken(), body)

    /**
     * Parses the stored organization JSON. Returns null when none is stored or when it has no
     * help-and-support deeplink.
     */
    override fun getHelpAndSupportInfo(): co.valmera.app.data.model.common.deeplink.DeeplinkModel? = getOrganization()?.helpAndSupport?.deeplink

    /**
     * Returns the same value as getHelpAndSupportInfo.
     */
    override fun getDeeplinkSource(): co.valmera.app.data.model.common.deeplink.DeeplinkModel? = getHelpAndSupportInfo()

    /**
     * Gives false when unset.
     */
    override fun isCalendarTimingsEnabled(): Boolean = prefs.getBoolean(PREF_KEY_CALENDAR_TIMINGS, false)

    override fun setCalendarTimingsEnabled(enabled: Boolean) = prefs.putBoolean(PREF_KEY_CALENDAR_TIMINGS, enabled)
    /**
     * The offline-content database is opened on first use, with the application context so it is
     * not tied to any screen. This builder does not allow main-thread queries, so Room makes the
     * synchronous DAO calls below throw when run on the main thread.
     */
    private val contentDb by lazy {
        androidx.room.Room.databaseBuilder(co.valmera.app.ValmeraApplication.getAppContext(),
            co.valmera.app.data.db.offlinePlayer.ContentDatabase::class.java, CONTENT_DB_NAME).build()
    }

    /**
     * Converts the stored hours to milliseconds. For example, 24 gives 86,400,000 ms, and the
     * unset default 0 gives 0.
     */
    override fun getCacheExpiry(): Long =
        java.util.concurrent.TimeUnit.HOURS.toMillis(prefs.getLong(PREF_KEY_OFFLINE_CHECK_MAX_HOURS, 0L))

    /**
     * Gives 0 when never set.
     */
    override fun getLastUpdateTime(): Long = prefs.getLong(PREF_KEY_OFFLINE_LAST_UPDATE_TIME, 0L)

    override fun setLastUpdateTime(time: Long) = prefs.putLong(PREF_KEY_OFFLINE_LAST_UPDATE_TIME, time)

    /**
     * Reads the whole table in one call.
     */
    override fun getOfflineContents(): List<co.valmera.app.data.db.offlinePlayer.ContentItem> = contentDb.contentDao().getAll()

    /**
     * Returns null when no row has this id.
     */
    override fun getOfflineContent(id: String): co.valmera.app.data.db.offlinePlayer.ContentItem? =
        contentDb.contentDao().getContent(id)

    override fun saveOfflineContent(item: co.valmera.app.data.db.offlinePlayer.ContentItem) = contentDb.contentDao().insert(item)

    override fun removeOfflineContent(id: String) = contentDb.contentDao().delete(id)

    /**
     * The body is only {"type": type}; course and content go in the path.
     */
    override fun trackContentViewed(courseId: Int, contentId: Int, type: Int): Observable<BaseResponseModel> =
        api.trackContentViewed(getAccessToken(), courseId, contentId, JsonObject().apply { addProperty("type", type) })

    override fun updateContentProgress(contentId: String, body: JsonObject): Observable<BaseResponseModel> =
        api.updateContentProgress(getAccessToken(), contentId, body)

    override fun updateSubscriberActivity(body: co.valmera.app.data.model.jwplayer.SubscriberData): Observable<BaseResponseModel> =
        api.updateSubscriberActivity(getAccessToken(), body)

    override fun sendYoutubeAnalytics(body: JsonObject): Observable<BaseResponseModel> =
        api.sendYoutubeAnalytics(getAccessToken(), body)
    // home: start, login and sign-up
    override fun getLanguageCode(): String? = prefs.getString(PREF_KEY_LANGUAGE_CODE)
    /**
     * Reads the key that setCountryCode fills from the org settings.
     */
    override fun getCountryCode(): String? = prefs.getString(PREF_KEY_COUNTRY_CODE)
    override fun setLanguageCode(languageCode: String?) = prefs.putString(PREF_KEY_LANGUAGE_CODE, languageCode)
    /**
     * Returns the version last saved by saveAppVersion, or null before the first save.
     */
    override fun getSavedAppVersion(): String? = prefs.getString(PREF_KEY_APP_VERSION)
    override fun saveAppVersion(versionName: String?) = prefs.putString(PREF_KEY_APP_VERSION, versionName)
    override fun saveVersionCode(versionCode: Int) = prefs.putInt(PREF_KEY_VERSION_CODE, versionCode)
    /**
     * Returns the raw JSON of a deeplink saved for later. Calling setPendingDeeplink with null
     * overwrites it.
     */
    override fun getPendingDeeplink(): String? = prefs.getString(PREF_KEY_PENDING_DEEPLINK)
    override fun setPendingDeeplink(deeplinkJson: String?) = prefs.putString(PREF_KEY_PENDING_DEEPLINK, deeplinkJson)
    /**
     * Gives false until setInstallReferrerTracked(true) is called.
     */
    override fun isInstallReferrerTracked(): Boolean = prefs.getBoolean(PREF_KEY_INSTALL_REFERRER_TRACKED, false)
    /**
     * Both values are written together, so the UTM details and their referrer stay paired.
     */
    override fun saveUtmDetails(utmJson: String?, referrerUrl: String?) {
        prefs.putString(PREF_KEY_UTM_DETAILS, utmJson)
        prefs.putString(PREF_KEY_UTM_REFERRER, referrerUrl)
    }
    override fun getUtmDetails(): String? = prefs.getString(PREF_KEY_UTM_DETAILS)
    override fun getUtmReferrer(): String? = prefs.getString(PREF_KEY_UTM_REFERRER)
    override fun setInstallReferrerTracked(tracked: Boolean) = prefs.putBoolean(PREF_KEY_INSTALL_REFERRER_TRACKED, tracked)
    override fun getGuestToken(): String? = prefs.getString(PREF_KEY_GUEST_TOKEN)
    override fun setNotificationCount(count: Int) = prefs.putInt(PREF_KEY_NOTIFICATION_COUNT, count)
    /**
     * Gives 0 when unset.
     */
    override fun getNotificationCount(): Int = prefs.getInt(PREF_KEY_NOTIFICATION_COUNT, 0)
    override fun setDateTimeStamp(dateTimeStamp: String?) = prefs.putString(PREF_KEY_DATE_TIME_STAMP, dateTimeStamp)
    override fun setTimeFormat(timeFormat: String?) = prefs.putString(PREF_KEY_TIME_FORMAT, timeFormat)
    override fun getUserSessionStarted(): String? = prefs.getString(PREF_KEY_USER_SESSION_STARTED)
    override fun getLastSavedUserCred(): String? = prefs.getString(PREF_KEY_LAST_SAVED_USER_CRED)
    /**
     * Both setters go through saveLoginCredential, so mobile and email share the same two keys,
     * and the last one given wins.
     */
    override fun setLoginMobile(mobile: String?) = saveLoginCredential(mobile)
    override fun setLoginEmail(email: String?) = saveLoginCredential(email)
    /** The credential a login is started with is kept for this session and as the last one used. */
    private fun saveLoginCredential(credential: String?) {
        // A null or empty credential leaves both stored values as they were.
        if (credential.isNullOrEmpty()) return
        prefs.putString(PREF_KEY_USER_SESSION_STARTED, credential)
        prefs.putString(PREF_KEY_LAST_SAVED_USER_CRED, credential)
    }
    override fun getBottomTabsJson(): String? = prefs.getString(PREF_KEY_BOTTOM_TABS)
    override fun setBottomTabsJson(json: String?) = prefs.putString(PREF_KEY_BOTTOM_TABS, json)
    /**
     * Sends no access token. ApiService takes orgId and orgCode first, then countryCode and
     * timeZone, which is not this method's order.
     */
    override fun fetchOrgSettings(countryCode: String?, timeZone: String?, orgId: Int, orgCode: String?): Observable<OrgSettingsResponse> =
        api.fetchOrgSettings(orgId, orgCode, countryCode, timeZone)
    /**
     * Wraps the same request in LiveData. A success is cached through setOrgSettings before
     * ApiSuccess is posted, so observers and getOrgSettings agree. Any failure is posted as
     * ApiError.
     */
    override fun loadOrgSettings(countryCode: String?, timeZone: String?, orgId: Int, orgCode: String?):
            androidx.lifecycle.LiveData<co.valmera.app.data.network.retrofit.ApiResponse<OrgSettingsResponse>> {
        val result = androidx.lifecycle.MutableLiveData<co.valmera.app.data.network.retrofit.ApiResponse<OrgSettingsResponse>>()
        // No schedulers are set, so both callbacks run on whatever thread emits. postValue is used
        // because that thread need not be the main thread.
        fetchOrgSettings(countryCode, timeZone, orgId, orgCode).subscribe({
            setOrgSettings(it)
            result.postValue(co.valmera.app.data.network.retrofit.ApiSuccess(it))
        }, {
            // Errors that are not already a RetrofitException are wrapped with unexpectedError, so
            // ApiError always holds a RetrofitException.
            val error = it as? co.valmera.app.data.network.retrofit.RetrofitException
                ?: co.valmera.app.data.network.retrofit.RetrofitException.unexpectedError(it)
            result.postValue(co.valmera.app.data.network.retrofit.ApiError(error))
        })
        return result
    }
    /**
     * Sends no access token, only the org code and version name.
     */
    override fun checkForceUpdate(orgCode: String?, versionName: String?): Observable<co.valmera.app.data.model.base.ForceUpdateModel> =
        api.checkForceUpdate(orgCode, versionName)
    /**
     * The OTP, verify, check, register and guest-login calls send no access token. getUserForOrg
     * is the one among them that does.
     */
    override fun sendOtp(body: JsonObject): Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp> = api.sendOtp(body)
    override fun resendOtp(body: JsonObject): Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp> = api.resendOtp(body)
    override fun verifyUser(body: JsonObject): Observable<UsersRegisterVerifyAPIResponse> = api.verifyUser(body)
    override fun checkUser(body: JsonObject): Observable<UsersRegisterVerifyAPIResponse> = api.checkUser(body)
    override fun registerUser(body: JsonObject): Observable<UsersRegisterVerifyAPIResponse> = api.registerUser(body)
    override fun getUserForOrg(body: JsonObject): Observable<UsersRegisterVerifyAPIResponse> = api.getUserForOrg(getAccessToken(), body)
    override fun guestLogin(body: JsonObject): Observable<UsersRegisterVerifyAPIResponse> = api.guestLogin(body)
    /**
     * Returns raw JSON. refreshUser reads data.user from it.
     */
    override fun fetchUserDetails(orgId: Int): Observable<JsonObject> = api.fetchUserDetails(getAccessToken(), orgId)
    override fun fetchBottomTabs(orgId: Int): Observable<co.valmera.app.data.model.tabs.BottomTabsResponse> =
        api.fetchBottomTabs(getAccessToken(), orgId)
    /**
     * Gives false when unset.
     */
    override fun isSignUpClickedGuest(): Boolean = prefs.getBoolean(PREF_KEY_SIGN_UP_CLICKED_GUEST, false)
    override fun setSignUpClickedGuest(clicked: Boolean) = prefs.putBoolean(PREF_KEY_SIGN_UP_CLICKED_GUEST, clicked)
    /**
     * surveyId may be null and goes as given, with the stored token.
     */
    override fun fetchSurvey(surveyId: String?): Observable<co.valmera.app.data.model.kycSurvey.SurveyResponseModel> =
        api.fetchSurvey(getAccessToken(), surveyId)
    override fun fetchFollowUpQuestions(surveyId: String?, questionId: String?, optionId: String?):
            Observable<co.valmera.app.data.model.kycSurvey.SurveyResponseModel> =
        api.fetchFollowUpQuestions(getAccessToken(), surveyId, questionId, optionId)
    override fun submitSurvey(surveyId: String?, body: JsonObject): Observable<BaseResponseModel> =
        api.submitSurvey(getAccessToken(), surveyId, body)
    override fun postUtmData(body: JsonObject): Observable<BaseResponseModel> = api.postUtmData(getAccessToken(), body)
    /**
     * Falls back to a fixed default symbol when the org set none.
     */
    override fun getCurrencySymbol(): String = prefs.getString(PREF_KEY_CURRENCY_SYMBOL) ?: "₹"

    /**
     * From here the fee, caretaker, SMS and live-stream calls take orgId from the caller instead
     * of reading getOrgId.
     */
    override fun submitFeePayment(orgId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.submitFeePayment(getAccessToken(), orgId, body)

    /**
     * Gives 0 when unset. getSmsSetting returns this same value.
     */
    override fun getSmsPreference(): Int = prefs.getInt(PREF_KEY_SEND_SMS_ENABLED, 0)

    override fun recordFeePayment(orgId: Int, instalmentId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.recordFeePayment(getAccessToken(), orgId, instalmentId, body)

    override fun fetchEzCreditSchemes(orgId: Int): Observable<co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse> =
        api.fetchEzCreditSchemes(getAccessToken(), orgId)

    override fun fetchFeeStructures(orgId: Int): Observable<co.valmera.app.data.model.payments.structure.FeeStructureModel> =
        api.fetchFeeStructures(getAccessToken(), orgId)

    override fun addFeeStructure(orgId: Int, body: JsonObject): Observable<co.valmera.app.data.model.payments.structure.FeeStructurePostModel> =
        api.addFeeStructure(getAccessToken(), orgId, body)

    override fun updateFeeStructure(orgId: Int, structureId: Int, body: JsonObject): Observable<co.valmera.app.data.model.payments.structure.FeeStructurePostModel> =
        api.updateFeeStructure(getAccessToken(), orgId, structureId, body)

    override fun updateFeeSettings(orgId: Int, settingsId: Int, body: JsonObject): Observable<co.valmera.app.data.model.payments.settings.FeeSettingsModel> =
        api.updateFeeSettings(getAccessToken(), orgId, settingsId, body)

    override fun fetchCaretakers(orgId: Int): Observable<co.valmera.app.data.model.caretaker.GetCaretakersModel> =
        api.fetchCaretakers(getAccessToken(), orgId)

    override fun fetchSmsDetails(orgId: Int): Observable<co.valmera.app.data.model.sms.SmsDetailsModel> =
        api.fetchSmsDetails(getAccessToken(), orgId)

    override fun fetchLiveStreamCredits(orgId: Int): Observable<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> =
        api.fetchLiveStreamCredits(getAccessToken(), orgId)

    override fun rechargeSms(orgId: Int, body: JsonObject): Observable<BaseResponseModel> = api.rechargeSms(getAccessToken(), orgId, body)

    override fun rechargeLiveStream(orgId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.rechargeLiveStream(getAccessToken(), orgId, body)

    override fun fetchFeeRecord(orgId: Int, recordId: Int): Observable<co.valmera.app.data.model.payments.feerecord.FeeRecordModel> =
        api.fetchFeeRecord(getAccessToken(), orgId, recordId)

    override fun createFeeRecord(orgId: Int, body: JsonObject): Observable<BaseResponseModel> = api.createFeeRecord(getAccessToken(), orgId, body)

    override fun updateFeeRecord(orgId: Int, recordId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.updateFeeRecord(getAccessToken(), orgId, recordId, body)

    override fun deleteFeeRecord(orgId: Int, recordId: Int): Observable<BaseResponseModel> = api.deleteFeeRecord(getAccessToken(), orgId, recordId)

    /**
     * userId and categoryId may be null; they are passed through as given.
     */
    override fun fetchFeeInstalments(orgId: Int, userId: Int?, categoryId: Int?): Observable<co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel> =
        api.fetchFeeInstalments(getAccessToken(), orgId, userId, categoryId)

    override fun sendFeeReminder(orgId: Int, body: JsonObject): Observable<co.valmera.app.data.model.payments.SendReminderModel> =
        api.sendFeeReminder(getAccessToken(), orgId, body)

    /**
     * status names the transaction list, and tutorId may be null.
     */
    override fun fetchFeeTransactions(orgId: Int, status: String, tutorId: Int?): Observable<co.valmera.app.data.model.payments.transactions.FeeTransactionModel> =
        api.fetchFeeTransactions(getAccessToken(), orgId, status, tutorId)

    override fun fetchFeeStudents(orgId: Int, tutorId: Int?): Observable<co.valmera.app.data.model.signups.AllStudentsResponse> =
        api.fetchFeeStudents(getAccessToken(), orgId, tutorId)

    /**
     * offset and limit page the org's students. search and batchIds may be null.
     */
    override fun fetchOrgStudents(orgId: Int, offset: Int, limit: Int, search: String?, batchIds: String?): Observable<co.valmera.app.data.model.signups.AllStudentsResponse> =
        api.fetchOrgStudents(getAccessToken(), orgId, offset, limit, search, batchIds)

    override fun fetchOrgBatches(orgId: Int): Observable<co.valmera.app.data.model.batch.list.TotalBatchesModel> =
        api.fetchOrgBatches(getAccessToken(), orgId)

    /**
     * The parent is named by id; no org id is sent.
     */
    override fun updateParentProfile(parentId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.updateParentProfile(getAccessToken(), parentId, body)

    override fun deleteStudentParent(studentId: Int, parentId: Int): Observable<BaseResponseModel> =
        api.deleteStudentParent(getAccessToken(), studentId, parentId)

    /**
     * Sends no org id. type, page, search and sortBy go as given.
     */
    override fun getBatches(type: Int, page: Int, search: String?, sortBy: String?): Observable<co.valmera.app.data.model.batchV2.BatchesListingModel> =
        api.getBatches(getAccessToken(), type, page, search, sortBy)

    /**
     * Holds the preference key names and the offline database's file name. Each key's string
     * equals its constant's name, except the offline-license prefix, which ends in an underscore
     * for the content id.
     */
    companion object {
        // The file name Room uses for the offline-content database that contentDb opens.
        const val CONTENT_DB_NAME = "offline_content.db"
        const val PREF_KEY_OFFLINE_LAST_UPDATE_TIME = "PREF_KEY_OFFLINE_LAST_UPDATE_TIME"

        // Not among the keys that clearSessionData keeps.
        const val PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN"
        // home
        const val PREF_KEY_LANGUAGE_CODE = "PREF_KEY_LANGUAGE_CODE"
        const val PREF_KEY_APP_VERSION = "PREF_KEY_APP_VERSION"
        const val PREF_KEY_VERSION_CODE = "PREF_KEY_VERSION_CODE"
        const val PREF_KEY_PENDING_DEEPLINK = "PREF_KEY_PENDING_DEEPLINK"
        const val PREF_KEY_INSTALL_REFERRER_TRACKED = "PREF_KEY_INSTALL_REFERRER_TRACKED"
        const val PREF_KEY_UTM_DETAILS = "PREF_KEY_UTM_DETAILS"
        const val PREF_KEY_UTM_REFERRER = "PREF_KEY_UTM_REFERRER"
        const val PREF_KEY_NOTIFICATION_COUNT = "PREF_KEY_NOTIFICATION_COUNT"
        const val PREF_KEY_DATE_TIME_STAMP = "PREF_KEY_DATE_TIME_STAMP"
        const val PREF_KEY_TIME_FORMAT = "PREF_KEY_TIME_FORMAT"
        const val PREF_KEY_USER_SESSION_STARTED = "PREF_KEY_USER_SESSION_STARTED"
        const val PREF_KEY_LAST_SAVED_USER_CRED = "PREF_KEY_LAST_SAVED_USER_CRED"
        const val PREF_KEY_BOTTOM_TABS = "PREF_KEY_BOTTOM_TABS"
        const val PREF_KEY_SIGN_UP_CLICKED_GUEST = "PREF_KEY_SIGN_UP_CLICKED_GUEST"
        const val PREF_KEY_USER_ID = "PREF_KEY_USER_ID"
        const val PREF_KEY_USER_TYPE = "PREF_KEY_USER_TYPE"
        const val PREF_KEY_ORG_SETTINGS = "PREF_KEY_ORG_SETTINGS"
        const val PREF_KEY_ANALYTICS_DISABLED = "PREF_KEY_ANALYTICS_DISABLED"
        const val PREF_KEY_ASYNC_QUEUEING = "PREF_KEY_ASYNC_QUEUEING"
        // A prefix: saveOfflineLicense appends the content id to it, one entry per content.
        const val PREF_KEY_OFFLINE_LICENSE = "PREF_KEY_OFFLINE_LICENSE_"
        const val PREF_KEY_REFRESH_TOKEN = "PREF_KEY_REFRESH_TOKEN"
        const val PREF_KEY_TOKEN_EXPIRY_TIME = "PREF_KEY_TOKEN_EXPIRY_TIME"
        const val PREF_KEY_GUEST_TOKEN = "PREF_KEY_GUEST_TOKEN"
        const val PREF_KEY_LOGIN_MODE = "PREF_KEY_LOGIN_MODE"
        const val PREF_KEY_LOGIN_TYPE = "PREF_KEY_LOGIN_TYPE"
        const val PREF_KEY_USER_NAME = "PREF_KEY_USER_NAME"
        const val PREF_KEY_EMAIL = "PREF_KEY_EMAIL"
        const val PREF_KEY_MOBILE = "PREF_KEY_MOBILE"
        const val PREF_KEY_SECONDARY_MOBILE = "PREF_KEY_SECONDARY_MOBILE"
        const val PREF_KEY_STUDENT_LIST = "PREF_KEY_STUDENT_LIST"
        const val PREF_KEY_SELECTED_STUDENT_ID = "PREF_KEY_SELECTED_STUDENT_ID"
        const val PREF_KEY_PLAN_TYPE = "PREF_KEY_PLAN_TYPE"
        const val PREF_KEY_SUBSCRIPTION_COUNT = "PREF_KEY_SUBSCRIPTION_COUNT"
        const val PREF_KEY_SESSION_ID = "PREF_KEY_SESSION_ID"
        const val PREF_KEY_CARETAKER_TUTOR_ID = "PREF_KEY_CARETAKER_TUTOR_ID"
        const val PREF_KEY_TAX_RATE = "PREF_KEY_TAX_RATE"
        const val PREF_KEY_NOTIFICATION_ENABLED = "PREF_KEY_NOTIFICATION_ENABLED"
        const val PREF_KEY_DEVICE_TOKEN = "PREF_KEY_DEVICE_TOKEN"
        const val PREF_KEY_LAST_SYNC_TIME = "PREF_KEY_LAST_SYNC_TIME"
        const val PREF_KEY_SYNC_FLAG = "PREF_KEY_SYNC_FLAG"
        const val PREF_KEY_PENDING_DATA = "PREF_KEY_PENDING_DATA"
        // getOrgId reads this key, with AppConfig's org id as the fallback.
        const val PREF_KEY_ORG_ID = "PREF_KEY_ORG_ID"
        const val PREF_KEY_ORG_TYPE = "PREF_KEY_ORG_TYPE"
        const val PREF_KEY_ORG_COUNT = "PREF_KEY_ORG_COUNT"
        const val PREF_KEY_ORG_DETAILS = "PREF_KEY_ORG_DETAILS"
        const val PREF_KEY_STORE_ENABLED = "PREF_KEY_STORE_ENABLED"
        const val PREF_KEY_GROUP_STUDY_ENABLED = "PREF_KEY_GROUP_STUDY_ENABLED"
        const val PREF_KEY_HELP_VIDEOS = "PREF_KEY_HELP_VIDEOS"
        const val PREF_KEY_YOUTUBE_KEY = "PREF_KEY_YOUTUBE_KEY"
        // isWatermarkHidden also reads this key, with a default of 1.
        const val PREF_KEY_WATERMARK_ACTIVE = "PREF_KEY_WATERMARK_ACTIVE"
        const val PREF_KEY_TOTAL_STUDENTS = "PREF_KEY_TOTAL_STUDENTS"
        const val PREF_KEY_ORG_CREATED_DATE = "PREF_KEY_ORG_CREATED_DATE"
        const val PREF_KEY_TOTAL_SIGNED_UP = "PREF_KEY_TOTAL_SIGNED_UP"
        const val PREF_KEY_TOTAL_STUDY_MATERIAL = "PREF_KEY_TOTAL_STUDY_MATERIAL"
        const val PREF_KEY_APP_USAGE_START_DATE = "PREF_KEY_APP_USAGE_START_DATE"
        const val PREF_KEY_YOUTUBE_HTML = "PREF_KEY_YOUTUBE_HTML"
        // Not in CACHE_KEYS, unlike the org settings around it.
        const val PREF_KEY_CALENDAR_TIMINGS = "PREF_KEY_CALENDAR_TIMINGS"
        const val PREF_KEY_WEB_SOCKET_ENABLED = "PREF_KEY_WEB_SOCKET_ENABLED"
        const val PREF_KEY_FACEBOOK_APP_ID = "PREF_KEY_FACEBOOK_APP_ID"
        const val PREF_KEY_FACEBOOK_CLIENT_TOKEN = "PREF_KEY_FACEBOOK_CLIENT_TOKEN"
        const val PREF_KEY_RESTRICT_SCREEN_CAST = "PREF_KEY_RESTRICT_SCREEN_CAST"
        const val PREF_KEY_CURRENCY_SYMBOL = "PREF_KEY_CURRENCY_SYMBOL"
        const val PREF_KEY_INTERNATIONAL_FORMAT = "PREF_KEY_INTERNATIONAL_FORMAT"
        const val PREF_KEY_POSTFIX = "PREF_KEY_POSTFIX"
        const val PREF_KEY_APP_ICON_URL = "PREF_KEY_APP_ICON_URL"
        const val PREF_KEY_ORG_NAME = "PREF_KEY_ORG_NAME"
        const val PREF_KEY_CONTACT_US_JSON = "PREF_KEY_CONTACT_US_JSON"
        const val PREF_KEY_SEND_SMS_ENABLED = "PREF_KEY_SEND_SMS_ENABLED"
        const val PREF_KEY_NEW_STORE_UI = "PREF_KEY_NEW_STORE_UI"
        const val PREF_KEY_NEW_LOADER = "PREF_KEY_NEW_LOADER"
        const val PREF_KEY_WEB_STORE_ENABLED = "PREF_KEY_WEB_STORE_ENABLED"
        const val PREF_KEY_WEB_STORE_URL = "PREF_KEY_WEB_STORE_URL"
        const val PREF_KEY_ORG_APP_COLOR = "PREF_KEY_ORG_APP_COLOR"
        const val PREF_KEY_IMG_MARKETING = "PREF_KEY_IMG_MARKETING"
        const val PREF_KEY_DIY = "PREF_KEY_DIY"
        const val PREF_KEY_BUILD_TYPE_FLAG = "PREF_KEY_BUILD_TYPE_FLAG"
        const val PREF_KEY_ACTIVE_SUBSCRIBER = "PREF_KEY_ACTIVE_SUBSCRIBER"
        const val PREF_KEY_OFFLINE_DELETION_ON_LOGOUT = "PREF_KEY_OFFLINE_DELETION_ON_LOGOUT"
        // Stored in hours; getCacheExpiry turns them into milliseconds.
        const val PREF_KEY_OFFLINE_CHECK_MAX_HOURS = "PREF_KEY_OFFLINE_CHECK_MAX_HOURS"
        const val PREF_KEY_CAN_ASSIGN_LIVE_CLASS = "PREF_KEY_CAN_ASSIGN_LIVE_CLASS"
        const val PREF_KEY_COURSE_MULTIPLE_VALIDITY_ENABLED = "PREF_KEY_COURSE_MULTIPLE_VALIDITY_ENABLED"
        // In CACHE_KEYS, so the org's country code is kept by clearSessionData.
        const val PREF_KEY_COUNTRY_CODE = "PREF_KEY_COUNTRY_CODE"
        const val PREF_KEY_DEFAULT_LANGUAGE = "PREF_KEY_DEFAULT_LANGUAGE"
        const val PREF_KEY_BATCHES_ENABLED = "PREF_KEY_BATCHES_ENABLED"
        const val PREF_KEY_ENQUIRY_ENABLED = "PREF_KEY_ENQUIRY_ENABLED"
        const val PREF_KEY_LATEST_APK_VERSION = "PREF_KEY_LATEST_APK_VERSION"
        const val PREF_KEY_APK_URL = "PREF_KEY_APK_URL"
        const val PREF_KEY_FORCE_UPDATE_APK_ENABLED = "PREF_KEY_FORCE_UPDATE_APK_ENABLED"
        const val PREF_KEY_INIT_SOCKET_ON_LOAD = "PREF_KEY_INIT_SOCKET_ON_LOAD"
        const val PREF_KEY_NEW_LIVE_ARCH = "PREF_KEY_NEW_LIVE_ARCH"
        // Read below by isSoundEnabled and isVibrationEnabled, which default to true when unset.
        const val PREF_KEY_SOUND_ENABLED = "PREF_KEY_SOUND_ENABLED"
        const val PREF_KEY_VIBRATION_ENABLED = "PREF_KEY_VIBRATION_ENABLED"
        // getCurrentChatId reads this with -1 when unset; getSupportChatId returns null when
        // unset.
        const val PREF_KEY_CURRENT_CHAT_ID = "PREF_KEY_CURRENT_CHAT_ID"
        const val PREF_KEY_SUPPORT_CHAT_ID = "PREF_KEY_SUPPORT_CHAT_ID"

        /** The org's cached details and settings: kept through clearSessionData, dropped by clearCache. */
        private val CACHE_KEYS = setOf(PREF_KEY_ORG_DETAILS, PREF_KEY_HELP_VIDEOS, PREF_KEY_ORG_SETTINGS, PREF_KEY_TAX_RATE,
            PREF_KEY_STORE_ENABLED,
            PREF_KEY_GROUP_STUDY_ENABLED,
            PREF_KEY_YOUTUBE_KEY,
            PREF_KEY_WATERMARK_ACTIVE,
            PREF_KEY_TOTAL_STUDENTS,
            PREF_KEY_ORG_CREATED_DATE,
            PREF_KEY_TOTAL_SIGNED_UP,
            PREF_KEY_TOTAL_STUDY_MATERIAL,
            PREF_KEY_APP_USAGE_START_DATE,
            PREF_KEY_YOUTUBE_HTML,
            PREF_KEY_WEB_SOCKET_ENABLED,
            PREF_KEY_FACEBOOK_APP_ID,
            PREF_KEY_FACEBOOK_CLIENT_TOKEN,
            PREF_KEY_RESTRICT_SCREEN_CAST,
            PREF_KEY_CURRENCY_SYMBOL,
            PREF_KEY_INTERNATIONAL_FORMAT,
            PREF_KEY_POSTFIX,
            PREF_KEY_APP_ICON_URL,
            PREF_KEY_ORG_NAME,
            PREF_KEY_CONTACT_US_JSON,
            PREF_KEY_SEND_SMS_ENABLED,
            PREF_KEY_NEW_STORE_UI,
            PREF_KEY_NEW_LOADER,
            PREF_KEY_WEB_STORE_ENABLED,
            PREF_KEY_WEB_STORE_URL,
            PREF_KEY_ORG_APP_COLOR,
            PREF_KEY_IMG_MARKETING,
            PREF_KEY_DIY,
            PREF_KEY_BUILD_TYPE_FLAG,
            PREF_KEY_ACTIVE_SUBSCRIBER,
            PREF_KEY_OFFLINE_DELETION_ON_LOGOUT,
            PREF_KEY_OFFLINE_CHECK_MAX_HOURS,
            PREF_KEY_CAN_ASSIGN_LIVE_CLASS,
            PREF_KEY_COURSE_MULTIPLE_VALIDITY_ENABLED,
            PREF_KEY_COUNTRY_CODE,
            PREF_KEY_DEFAULT_LANGUAGE,
            PREF_KEY_BATCHES_ENABLED,
            PREF_KEY_ENQUIRY_ENABLED,
            PREF_KEY_LATEST_APK_VERSION,
            PREF_KEY_APK_URL,
            PREF_KEY_FORCE_UPDATE_APK_ENABLED,
            PREF_KEY_INIT_SOCKET_ON_LOAD,
            PREF_KEY_NEW_LIVE_ARCH)
    }

    // free resources (hub, study-material folders, library tests)
    override fun fetchFreeResourceTags(orgId: Int) = api.fetchFreeResourceTags(getAccessToken(), orgId)

    /**
     * videoId may be null and goes as given.
     */
    override fun fetchFreeVideoStatus(orgId: Int, videoId: String?) = api.fetchFreeVideoStatus(getAccessToken(), orgId, videoId)

    /**
     * tagIds is one string, which may be null.
     */
    override fun fetchFreeFolders(orgId: Int, tagIds: String?) = api.fetchFreeFolders(getAccessToken(), orgId, tagIds)

    override fun fetchFreeVideos(orgId: Int, tagIds: String?) = api.fetchFreeVideos(getAccessToken(), orgId, tagIds)

    override fun fetchFreeTests(orgId: Int) = api.fetchFreeTests(getAccessToken(), orgId)

    override fun createFreeFolder(orgId: Int, body: JsonObject) = api.createFreeFolder(getAccessToken(), orgId, body)

    override fun createTestFolder(orgId: Int, body: JsonObject) = api.createTestFolder(getAccessToken(), orgId, body)

    /**
     * Batch folders take the batch id as a string, unlike the org-level folders above.
     */
    override fun createBatchFolder(batchId: String?, body: JsonObject) = api.createBatchFolder(getAccessToken(), batchId, body)

    override fun updateFreeFolder(orgId: Int, folderId: Int, body: JsonObject) = api.updateFreeFolder(getAccessToken(), orgId, folderId, body)

    /**
     * Test folder ids are strings here, while free folder ids are Int.
     */
    override fun updateTestFolder(orgId: Int, folderId: String?, body: JsonObject) = api.updateTestFolder(getAccessToken(), orgId, folderId, body)

    override fun updateBatchFolder(batchId: String?, folderId: Int, body: JsonObject) = api.updateBatchFolder(getAccessToken(), batchId, folderId, body)

    override fun updateFreeVideo(orgId: Int, videoId: Int, body: JsonObject) = api.updateFreeVideo(getAccessToken(), orgId, videoId, body)
    // video store, courses, counselling
    override fun getCounsellingVideos(orgId: Int, page: Int): Observable<co.valmera.app.data.model.counselling.CounsellingModel> =
        api.getCounsellingVideos(getAccessToken(), orgId, page)

    override fun getStoreCategories(orgId: Int, categoryId: Int): Observable<co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel> =
        api.getStoreCategories(getAccessToken(), orgId, categoryId)

    /**
     * Only the token is sent, with no org or user id.
     */
    override fun getShipmentAddresses(): Observable<jc.ShipmentAddressesResponse> = api.getShipmentAddresses(getAccessToken())

    override fun addShipmentAddress(address: co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel): Observable<jc.AddShipmentResponse> =
        api.addShipmentAddress(getAccessToken(), address)

    /**
     * The address id goes in the path; the whole address model is the body.
     */
    override fun updateShipmentAddress(addressId: Int, address: co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel): Observable<jc.AddShipmentResponse> =
        api.updateShipmentAddress(getAccessToken(), addressId, address)

    override fun deleteShipmentAddress(addressId: Int): Observable<BaseResponseModel> = api.deleteShipmentAddress(getAccessToken(), addressId)

    override fun getRecommendUsers(orgId: Int, courseId: Int, page: Int): Observable<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel> =
        api.getRecommendUsers(getAccessToken(), orgId, courseId, page)

    override fun recommendCourse(orgId: Int, courseId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.recommendCourse(getAccessToken(), orgId, courseId, body)

    /**
     * typeId picks the filter type; search may be null and page pages the items.
     */
    override fun getFilterItems(orgId: Int, typeId: Int, search: String?, page: Int): Observable<filters.FilterItemsResponse> =
        api.getFilterItems(getAccessToken(), orgId, typeId, search, page)

    override fun getCourseFaculties(courseId: Int, search: String?, page: Int): Observable<co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesResponseModel> =
        api.getCourseFaculties(getAccessToken(), courseId, search, page)

    override fun addCourseFaculties(courseId: Int, body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel> =
        api.addCourseFaculties(getAccessToken(), courseId, body)

    override fun updateCourseFaculties(courseId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.updateCourseFaculties(getAccessToken(), courseId, body)

    /** Remembers the package the app downloaded to install (ApkInstaller.getFileKey). */
    override fun storeFileKey(fileKey: String?) = prefs.putString("PREF_KEY_DOWNLOADED_FILE_KEY", fileKey)

    // course listing
    override fun getGridLayoutFlag(): Int = prefs.getInt("PREF_KEY_GRID_LAYOUT", AppConstants.YesNo.NO.value)

    /**
     * Reads the same key setStoreEnabled writes. Gives NO when unset.
     */
    override fun getStoreSetting(): Int = prefs.getInt(PREF_KEY_STORE_ENABLED, AppConstants.YesNo.NO.value)

    /**
     * Unlike the other flags here, this defaults to YES when unset.
     */
    override fun getFilterSetting(): Int = prefs.getInt("PREF_KEY_STORE_FILTER", AppConstants.YesNo.YES.value)

    /**
     * params go as a map of query values, next to the org id.
     */
    override fun getStoreCourses(orgId: Int, params: Map<String, String>): Observable<co.valmera.app.data.model.videostore.course.CourseListModel> =
        api.getStoreCourses(getAccessToken(), orgId, params)

    override fun getStoreFilters(orgId: Int, tabCategoryId: Int): Observable<genericfilter.GenericFiltersResponse> =
        api.getStoreFilters(getAccessToken(), orgId, tabCategoryId)

    override fun getStoreSubCategories(orgId: Int, categoryIds: String?): Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> =
        api.getStoreSubCategories(getAccessToken(), orgId, categoryIds)

    override fun createStoreSubCategory(orgId: Int, categoryId: Int, body: JsonObject): Observable<multiselect.SubCategoryCreatedResponse> =
        api.createStoreSubCategory(getAccessToken(), orgId, categoryId, body)

    // a tutor's course (BatchDetailPresenter)
    override fun deleteCourse(token: String?, courseId: Int): Observable<BaseResponseModel> = api.deleteCourse(token, courseId)

    /**
     * From deleteCourse through getPaymentGateways, these course and cart calls take the token
     * from the caller.
     */
    override fun markCourseFeatured(token: String?, body: JsonObject): Observable<BaseResponseModel> = api.markCourseFeatured(token, body)

    override fun updateCourseStatus(token: String?, body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.PublishUnpublishResponseModel> =
        api.updateCourseStatus(token, body)

    override fun updateActiveInstallment(token: String?, body: JsonObject): Observable<BaseResponseModel> = api.updateActiveInstallment(token, body)

    override fun updateSharedPermissions(token: String?, courseId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.updateSharedPermissions(token, courseId, body)

    override fun getCourseTabsSettings(token: String?, courseId: Int): Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> =
        api.getCourseTabsSettings(token, courseId)

    override fun getBatchTabsSettings(token: String?, batchCode: String?): Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> =
        api.getBatchTabsSettings(token, batchCode)

    /**
     * This and createCart below reach the same ApiService method; this one uses the caller's
     * token, the other the stored token.
     */
    override fun createCartOrder(token: String?, body: JsonObject): Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> =
        api.createCart(token, body)

    override fun createCheckoutOrder(token: String?, body: JsonObject): Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> =
        api.createCheckoutOrder(token, body)

    override fun getSignedPayload(token: String?, body: JsonObject): Observable<co.valmera.app.data.model.bundlerecommendation.SignedPayloadResponse> =
        api.getSignedPayload(token, body)

    override fun subscribeCart(token: String?, body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.SubscribeCartResponseModel> =
        api.subscribeCart(token, body)

    /**
     * Shares its name with getPaymentGateways(orgId, batchId) below, but calls a different
     * ApiService method, getGateways, with the caller's token.
     */
    override fun getPaymentGateways(token: String?, gatewayId: Int?, gatewayCode: String?): Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse> =
        api.getGateways(token, gatewayId, gatewayCode)

    /**
     * Key and name are written as a pair, and getDefaultState reads them back.
     */
    override fun setDefaultState(stateKey: String?, stateName: String?) {
        prefs.putString("PREF_KEY_DEFAULT_STATE_KEY", stateKey)
        prefs.putString("PREF_KEY_DEFAULT_STATE_NAME", stateName)
    }

    // the course editor (EditCoursePresenter)
    override fun getCourseOverview(courseId: Int): Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel> =
        api.getCourseOverview(getAccessToken(), courseId)

    /**
     * The course is named in the path, and body holds the changes.
     */
    override fun updateCourse(courseId: Int, body: JsonObject): Observable<BaseResponseModel> = api.updateCourse(getAccessToken(), courseId, body)

    // course detail and content
    override fun getCourseDetails(courseId: Int) = api.getCourseDetails(getAccessToken(), courseId)

    override fun subscribeCourse(courseId: Int, body: JsonObject) = api.subscribeCourse(getAccessToken(), courseId, body)

    /**
     * subFolderId may be null and goes as given.
     */
    override fun getCourseContent(courseId: Int, folderId: Int, subFolderId: Int?) =
        api.getCourseContent(getAccessToken(), courseId, folderId, subFolderId)

    /**
     * This coupon call passes AppConfig.qlUrl() ahead of the token, unlike the course calls around
     * it.
     */
    override fun getCourseCoupons(body: JsonObject) = api.getCourseCoupons(AppConfig.qlUrl(), getAccessToken(), body)

    /**
     * Unset parts become empty strings, so the returned state never holds null key or name.
     */
    override fun getDefaultState() = co.valmera.app.data.model.videostore.overview.GetOverviewModel.States().apply {
        key = prefs.getString("PREF_KEY_DEFAULT_STATE_KEY") ?: ""
        name = prefs.getString("PREF_KEY_DEFAULT_STATE_NAME") ?: ""
    }

    override fun getCourseBundles(courseId: String) = api.getCourseBundles(getAccessToken(), courseId)

    override fun getBundlePrice(courseId: String, body: JsonObject) = api.getBundlePrice(getAccessToken(), courseId, body)

    // the homes' settings and requests
    override fun getBatchAddPermission(): Int? =
        prefs.getInt("PREF_KEY_BATCH_ADD_PERMISSION", -1).takeIf { it != -1 }

    /**
     * Only written here; the value is an int flag.
     */
    override fun setIsReviewer(isReviewer: Int) = prefs.putInt("PREF_KEY_IS_REVIEWER", isReviewer)

    /**
     * A third ApiService, on the roadblock Retrofit. Like chatApi, it is built only on first use.
     */
    private val roadblockApi: ApiService by lazy { network.getRoadBlockNetworkRetrofit().create(ApiService::class.java) }

    override fun fetchRoadblocks(orgId: Int) = roadblockApi.fetchRoadblocks(getAccessToken(), orgId)

    override fun fetchTermsAndConditions(orgId: Int) = api.fetchTermsAndConditions(getAccessToken(), orgId)

    override fun acceptTermsAndConditions(orgId: Int) = api.acceptTermsAndConditions(getAccessToken(), orgId)

    override fun checkBatchCode(orgId: Int, batchCode: String) = api.checkBatchCode(getAccessToken(), orgId, batchCode)
    // toolbar coach marks and in-app roadblocks already shown
    override fun getCoachMarkShownCount(): Int = prefs.getInt("PREF_KEY_COACH_MARK_SHOWN_COUNT", 0)

    /**
     * The count and the date are stored under separate keys; each setter writes only its own key.
     */
    override fun setCoachMarkShownCount(count: Int) = prefs.putInt("PREF_KEY_COACH_MARK_SHOWN_COUNT", count)

    override fun getCoachMarkShownDate(): String? = prefs.getString("PREF_KEY_COACH_MARK_SHOWN_DATE")

    override fun setCoachMarkShownDate(date: String?) = prefs.putString("PREF_KEY_COACH_MARK_SHOWN_DATE", date)

    /**
     * Maps a category id to the epoch millis when it was last shown. A new Gson with a TypeToken
     * parses the stored map, and nothing stored gives an empty map.
     */
    override fun getRoadblockIdMap(): HashMap<String, Long> =
        prefs.getString("PREF_KEY_SHOWN_ROADBLOCKS")?.let {
            Gson().fromJson<HashMap<String, Long>>(it, object : TypeToken<HashMap<String, Long>>() {}.type)
        } ?: HashMap()

    /**
     * Reads, changes and writes back the whole map. A null category returns before anything is
     * written, and showing a category again replaces its time; for example, {"7": t1} plus "7" at
     * t2 gives {"7": t2}.
     */
    override fun addShownRoadblock(categoryId: String?) {
        val shown = getRoadblockIdMap()
        shown[categoryId ?: return] = System.currentTimeMillis()
        prefs.putString("PREF_KEY_SHOWN_ROADBLOCKS", Gson().toJson(shown))
    }

    /**
     * Gives 0 when unset.
     */
    override fun getBatchFabHidden(): Int? = prefs.getInt("PREF_KEY_BATCH_FAB_HIDDEN", 0)

    /**
     * Parses the whole stored organization each time, only to get orgColor. An empty or missing
     * JSON gives null.
     */
    override fun getOrgColorCode(): String? = getOrganizationJson()?.takeIf { it.isNotEmpty() }
        ?.let { Gson().fromJson(it, co.valmera.app.data.model.login_signup_otp.OrganizationDetails::class.java)?.orgColor }

    override fun fetchStickyCard(orgId: Int) = api.fetchStickyCard(getAccessToken(), orgId)

    override fun dismissStickyCard(orgId: Int) = api.dismissStickyCard(getAccessToken(), orgId)

    /**
     * Returns the gateway list for an org and an optional batch, using the stored token; separate
     * from the token-taking getPaymentGateways above.
     */
    override fun getPaymentGateways(orgId: Int, batchId: String?) = api.getPaymentGateways(getAccessToken(), orgId, batchId)

    override fun applyCoupon(body: JsonObject) = api.applyCoupon(getAccessToken(), body)

    override fun removeCoupon(body: JsonObject) = api.removeCoupon(getAccessToken(), body)

    override fun createCart(body: JsonObject) = api.createCart(getAccessToken(), body)

    override fun startChatWithTutor(orgId: Int) = api.startChatWithTutor(getAccessToken(), orgId)

    override fun joinBatchByCode(orgId: Int, batchCode: String) = api.joinBatchByCode(getAccessToken(), orgId, batchCode)

    override fun createAssignment(batchId: Int, body: JsonObject) = api.createAssignment(getAccessToken(), batchId, body)

    /**
     * batchCode may be null and goes as given.
     */
    override fun getAssignment(assignmentId: Int, batchCode: String?) = api.getAssignment(getAccessToken(), assignmentId, batchCode)

    override fun updateAssignment(assignmentId: Int, body: JsonObject) = api.updateAssignment(getAccessToken(), assignmentId, body)

    override fun deleteAssignment(assignmentId: Int) = api.deleteAssignment(getAccessToken(), assignmentId)

    /**
     * page, search and status go as given with the stored token.
     */
    override fun getAssignmentStudents(assignmentId: Int, page: Int, search: String?, status: String?) =
        api.getAssignmentStudents(getAccessToken(), assignmentId, page, search, status)

    override fun approveAssignment(assignmentId: Int, body: JsonObject) = api.approveAssignment(getAccessToken(), assignmentId, body)

    // one student's submission
    override fun getStudentAssignment(assignmentId: Int, studentAssignmentId: Int) = api.getStudentAssignment(getAccessToken(), assignmentId, studentAssignmentId)

    override fun remindStudentAssignment(assignmentId: Int, studentAssignmentId: Int) = api.remindStudentAssignment(getAccessToken(), assignmentId, studentAssignmentId)

    override fun reviewStudentAssignment(assignmentId: Int, studentAssignmentId: Int, body: JsonObject) =
        api.reviewStudentAssignment(getAccessToken(), assignmentId, studentAssignmentId, body)

    // the student's own submission
    override fun getMyAssignment(assignmentId: Int, studentId: Int?) = api.getMyAssignment(getAccessToken(), assignmentId, studentId)

    override fun submitAssignment(assignmentId: Int, body: JsonObject) = api.submitAssignment(getAccessToken(), assignmentId, body)

    override fun resubmitAssignment(assignmentId: Int, body: JsonObject) = api.resubmitAssignment(getAccessToken(), assignmentId, body)
    /**
     * The coupon calls from here through saveCoupon also send AppConfig.qlUrl() before the token.
     */
    override fun getCoupon(body: JsonObject) = api.getCoupon(AppConfig.qlUrl(), getAccessToken(), body)

    override fun getCouponRedemptions(body: JsonObject) = api.getCouponRedemptions(AppConfig.qlUrl(), getAccessToken(), body)

    override fun getCouponHistory(body: JsonObject) = api.getCouponHistory(AppConfig.qlUrl(), getAccessToken(), body)

    /** No org setting in the build carries a coupon credit limit, so coupons show none. */
    override fun getCouponCreditLimit(): Float? = null
    override fun getCouponList(body: JsonObject) = api.getCouponList(AppConfig.qlUrl(), getAccessToken(), body)

    override fun updateCoupon(body: JsonObject) = api.updateCoupon(AppConfig.qlUrl(), getAccessToken(), body)

    override fun getCouponDetails(body: JsonObject) = api.getCouponDetails(AppConfig.qlUrl(), getAccessToken(), body)

    override fun getCouponItems(body: JsonObject) = api.getCouponItems(AppConfig.qlUrl(), getAccessToken(), body)

    override fun saveCoupon(body: JsonObject) = api.saveCoupon(AppConfig.qlUrl(), getAccessToken(), body)

    /**
     * Reads the org id from preferences, unlike most org calls, which take it as an argument.
     * params are the query values that CouponCoursesPresenter.fetchCourses builds: filters, page
     * and search.
     */
    override fun getCouponCourses(params: Map<String, String>) = api.getCouponCourses(getAccessToken(), getOrgId(), params)

    override fun getCouponStudents(params: Map<String, String>) = api.getCouponStudents(getAccessToken(), getOrgId(), params)

    /**
     * Also reads the stored org id; type picks which filters come back.
     */
    override fun getCouponFilters(type: Int) = api.getCouponFilters(getAccessToken(), getOrgId(), type)

    /** Kept with the org settings under PREF_KEY_COUPON_SHARE_TEXT; none means the plain share. */
    override fun getCouponShareText(): String? = prefs.getString("PREF_KEY_COUPON_SHARE_TEXT")
    /**
     * -1 is the value getCaretakerTutorId gives when no tutor is set, and it becomes null so the
     * enquiry calls pass null. For example, 12 stays 12 and -1 becomes null.
     */
    private fun caretakerParam(caretakerTutorId: Int): Int? = if (caretakerTutorId == -1) null else caretakerTutorId

    /**
     * Each enquiry call below that takes a caretaker id passes it through caretakerParam.
     */
    override fun getEnquirySources(caretakerTutorId: Int) = api.getEnquirySources(getAccessToken(), caretakerParam(caretakerTutorId))

    override fun getEnquiryAssignees(caretakerTutorId: Int) = api.getEnquiryAssignees(getAccessToken(), caretakerParam(caretakerTutorId))

    override fun getEnquiryClassSubjects(caretakerTutorId: Int) = api.getEnquiryClassSubjects(getAccessToken(), caretakerParam(caretakerTutorId))

    /**
     * A new Gson turns the enquiry into a JSON tree. asJsonObject requires that tree to be an
     * object.
     */
    override fun addEnquiry(enquiry: co.valmera.app.data.model.enquiry.Enquiry, caretakerTutorId: Int): Observable<BaseResponseModel> =
        api.addEnquiry(getAccessToken(), com.google.gson.Gson().toJsonTree(enquiry).asJsonObject, caretakerParam(caretakerTutorId))

    /**
     * enquiry.id names the enquiry in the path, and the whole object, id included, is also the
     * body.
     */
    override fun editEnquiry(enquiry: co.valmera.app.data.model.enquiry.Enquiry, caretakerTutorId: Int): Observable<BaseResponseModel> =
        api.editEnquiry(getAccessToken(), enquiry.id, com.google.gson.Gson().toJsonTree(enquiry).asJsonObject, caretakerParam(caretakerTutorId))
    override fun getEnquiryActivities(enquiryId: Int, caretakerTutorId: Int) = api.getEnquiryActivities(getAccessToken(), enquiryId, caretakerParam(caretakerTutorId))

    override fun updateEnquiryStatus(enquiryId: Int, body: JsonObject, caretakerTutorId: Int) =
        api.updateEnquiryStatus(getAccessToken(), enquiryId, body, caretakerParam(caretakerTutorId))

    override fun addEnquiryActivity(enquiryId: Int, body: JsonObject, caretakerTutorId: Int) =
        api.addEnquiryActivity(getAccessToken(), enquiryId, body, caretakerParam(caretakerTutorId))

    override fun updateEnquiryActivity(enquiryId: Int, activityId: Int, body: JsonObject, caretakerTutorId: Int) =
        api.updateEnquiryActivity(getAccessToken(), enquiryId, activityId, body, caretakerParam(caretakerTutorId))

    override fun deleteEnquiry(enquiryId: Int, caretakerTutorId: Int) = api.deleteEnquiry(getAccessToken(), enquiryId, caretakerParam(caretakerTutorId))

    /**
     * These two enquiry calls take no caretaker id.
     */
    override fun addEnquiryStudent(enquiryId: Int, body: JsonObject) = api.addEnquiryStudent(getAccessToken(), enquiryId, body)

    override fun getEnquiryHistory(enquiryId: Int) = api.getEnquiryHistory(getAccessToken(), enquiryId)

    /**
     * Returns the same value as getSmsPreference.
     */
    override fun getSmsSetting(): Int = getSmsPreference()

    override fun sendBatchAnnouncement(batchId: Int, body: JsonObject) = api.sendBatchAnnouncement(getAccessToken(), batchId, body)

    override fun sendMultiBatchAnnouncement(body: JsonObject) = api.sendMultiBatchAnnouncement(getAccessToken(), body)

    override fun sendCourseAnnouncement(courseId: Int, body: JsonObject) = api.sendCourseAnnouncement(getAccessToken(), courseId, body)

    override fun editAnnouncement(announcementId: Int, body: JsonObject) = api.editAnnouncement(getAccessToken(), announcementId, body)

    override fun deleteAnnouncement(announcementId: Int) = api.deleteAnnouncement(getAccessToken(), announcementId)

    /**
     * body describes the message whose SMS count the server returns.
     */
    override fun getSmsCount(body: JsonObject) = api.getSmsCount(getAccessToken(), body)

    override fun getBatchesList() = api.getBatchesList(getAccessToken())

    override fun sendBroadcast(body: JsonObject) = api.sendBroadcast(getAccessToken(), body)

    override fun sendEnquirySms(enquiryId: Int, body: JsonObject, caretakerTutorId: Int) =
        api.sendEnquirySms(getAccessToken(), enquiryId, body, caretakerParam(caretakerTutorId))

    override fun sendMultiEnquirySms(body: JsonObject) = api.sendMultiEnquirySms(getAccessToken(), body)

    /**
     * Notifications use the stored org id, and their ids are strings here.
     */
    override fun createNotification(body: JsonObject) = api.createNotification(getAccessToken(), getOrgId(), body)

    override fun editNotification(notificationId: String?, body: JsonObject) = api.editNotification(getAccessToken(), getOrgId(), notificationId, body)
    /**
     * True only for the exact logged-in mode; any other stored mode gives false.
     */
    override fun isLoggedIn(): Boolean = getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type

    /**
     * Returns null for a missing or empty JSON. Otherwise it returns a newly parsed object, so
     * changes to it are not saved back.
     */
    override fun getOrganization(): co.valmera.app.data.model.login_signup_otp.OrganizationDetails? =
        getOrganizationJson()?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, co.valmera.app.data.model.login_signup_otp.OrganizationDetails::class.java) }

    /**
     * A snapshot built from preferences that later changes do not reach. An unset user has id -1
     * and type -1.
     */
    override fun getUser(): co.valmera.app.data.model.base.UserBaseModel {
        val user = co.valmera.app.data.model.base.UserBaseModel()
        user.id = getUserId()
        user.name = getUserName()
        user.email = getEmail()
        user.mobile = getMobile()
        user.type = getUserType()
        return user
    }

    /**
     * Gives true when unset.
     */
    override fun isSoundEnabled(): Boolean = prefs.getBoolean(PREF_KEY_SOUND_ENABLED, true)

    override fun isVibrationEnabled(): Boolean = prefs.getBoolean(PREF_KEY_VIBRATION_ENABLED, true)

    /**
     * Gives -1 when unset.
     */
    override fun getCurrentChatId(): Int = prefs.getInt(PREF_KEY_CURRENT_CHAT_ID, -1)

    override fun getSupportChatId(): String? = prefs.getString(PREF_KEY_SUPPORT_CHAT_ID)

    /**
     * Getting the SDK instance is all this does; no setting is applied here.
     */
    override fun initFreshchat(context: android.content.Context) {
        com.freshchat.consumer.sdk.Freshchat.getInstance(context)
    }

    /**
     * Runs on the io scheduler. The map becomes a JSON object body, and both the result and any
     * error are dropped.
     */
    override fun saveMessageData(data: Map<String, String>) {
        api.saveMessageData(getAccessToken(), getOrgId(), gson.toJsonTree(data).asJsonObject)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * The token arrives asynchronously. Only a successful, non-null result is handed to the chat
     * SDK and then to updateFcmToken; otherwise nothing happens.
     */
    override fun sendTokenToServer() {
        com.google.firebase.messaging.FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                com.freshchat.consumer.sdk.Freshchat.getInstance(co.valmera.app.ValmeraApplication.getAppContext()).setPushRegistrationToken(task.result)
                updateFcmToken(task.result)
            }
        }
    }

    /**
     * The token is saved locally only once the server accepts it, so after a failure
     * getDeviceToken still returns the earlier token. The body looks like
     * {"deviceType":"android","deviceToken":t}.
     */
    override fun updateFcmToken(token: String?) {
        val body = JsonObject()
        body.addProperty("deviceType", "android")
        body.addProperty("deviceToken", token)
        updateDeviceToken(getOrgId(), body)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ setDeviceToken(token) }, {})
    }

    /**
     * Reads data.user from the raw response, and stops if that object is missing. A JSON-null
     * field becomes null, and since setUserDetails writes all three keys, it clears the stored
     * value.
     */
    override fun refreshUser() {
        fetchUserDetails(getOrgId())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({
                val user = it.getAsJsonObject("data")?.getAsJsonObject("user") ?: return@subscribe
                setUserDetails(user.get("name")?.takeIf { n -> !n.isJsonNull }?.asString,
                    user.get("mobile")?.takeIf { m -> !m.isJsonNull }?.asString,
                    user.get("email")?.takeIf { e -> !e.isJsonNull }?.asString)
            }, {})
    }

    /**
     * type may be null; offset and limit page the list, and the org id is the stored one.
     */
    override fun getNotifications(type: String?, offset: Int, limit: Int): Observable<co.valmera.app.data.model.notifications.NotificationResponseModel> =
        api.getNotifications(getAccessToken(), getOrgId(), type, offset, limit)

    override fun markNotificationRead(notificationId: String): Observable<BaseResponseModel> =
        api.markNotificationRead(getAccessToken(), getOrgId(), notificationId)

    override fun deleteNotification(notificationId: String): Observable<BaseResponseModel> =
        api.deleteNotification(getAccessToken(), getOrgId(), notificationId)

    override fun getNotificationRecipients(type: String?): Observable<co.valmera.app.data.model.notifications.NotificationRecipientsModel> =
        api.getNotificationRecipients(getAccessToken(), getOrgId(), type)

    override fun getLandingScreens(): Observable<co.valmera.app.data.model.notifications.landing.LandingScreenBaseResponseModel> =
        api.getLandingScreens(getAccessToken(), getOrgId())
    // app settings, profile, registered users, chat contacts
    override fun isNotificationEnabled(): Boolean = prefs.getBoolean(PREF_KEY_NOTIFICATION_ENABLED, true)

    /**
     * When unset, PIP, PIP allowed and auto play default to on, while background play and data
     * saver default to off.
     */
    override fun isPipEnabled(): Boolean = prefs.getBoolean("PREF_KEY_PIP_ENABLED", true)

    override fun setPipEnabled(enabled: Boolean) = prefs.putBoolean("PREF_KEY_PIP_ENABLED", enabled)

    override fun isPipAllowed(): Boolean = prefs.getBoolean("PREF_KEY_PIP_ALLOWED", true)

    override fun setPipAllowed(allowed: Boolean) = prefs.putBoolean("PREF_KEY_PIP_ALLOWED", allowed)

    override fun isAutoPlayEnabled(): Boolean = prefs.getBoolean("PREF_KEY_AUTO_PLAY", true)

    override fun setAutoPlayEnabled(enabled: Boolean) = prefs.putBoolean("PREF_KEY_AUTO_PLAY", enabled)

    override fun isBackgroundPlayEnabled(): Boolean = prefs.getBoolean("PREF_KEY_BACKGROUND_PLAY", false)

    override fun setBackgroundPlayEnabled(enabled: Boolean) = prefs.putBoolean("PREF_KEY_BACKGROUND_PLAY", enabled)

    override fun isDataSaverEnabled(): Boolean = prefs.getBoolean("PREF_KEY_DATA_SAVER", false)

    override fun setDataSaverEnabled(enabled: Boolean) = prefs.putBoolean("PREF_KEY_DATA_SAVER", enabled)

    /**
     * The profile and settings calls add the stored org and user ids after the token.
     */
    override fun updateUserSettings(body: JsonObject): Observable<BaseResponseModel> =
        api.updateUserSettings(getAccessToken(), getOrgId(), getUserId(), body)

    override fun getProfileRole(): String? = prefs.getString("PREF_KEY_USER_ROLE")

    override fun setProfileRole(role: String?) = prefs.putString("PREF_KEY_USER_ROLE", role)

    override fun setUserImageUrl(imageUrl: String?) = prefs.putString("PREF_KEY_USER_IMAGE_URL", imageUrl)

    override fun getTutorBankDetails(): Observable<co.valmera.app.data.model.payments.TutorBankDetailsModel> =
        api.getTutorBankDetails(getAccessToken(), getOrgId(), getUserId())

    override fun updateProfile(body: JsonObject): Observable<BaseResponseModel> =
        api.updateProfile(getAccessToken(), getOrgId(), getUserId(), body)

    override fun getRegisteredUsers(page: Int): Observable<co.valmera.app.data.model.chatV2.ChatUsersResponseModel> =
        api.getRegisteredUsers(getAccessToken(), getOrgId(), page)

    /**
     * userId is the one given, not the stored user.
     */
    override fun deleteUser(userId: Int): Observable<BaseResponseModel> = api.deleteUser(getAccessToken(), getOrgId(), userId)

    /**
     * Uses chatApi, like the conversation calls.
     */
    override fun getChatContacts(): Observable<co.valmera.app.data.model.chat.ChatContactApiModel> = chatApi.getChatContacts(getAccessToken())

    override fun sendChatBroadcast(body: JsonObject): Observable<BaseResponseModel> = chatApi.sendChatBroadcast(getAccessToken(), body)

    override fun verifyEmail(body: JsonObject) = api.verifyEmail(getAccessToken(), body)

    override fun sendProfileOtp(body: JsonObject) = api.sendProfileOtp(getAccessToken(), body)

    override fun verifyProfileOtp(body: JsonObject) = api.verifyProfileOtp(getAccessToken(), body)

    override fun getBankUpdateTerms() = api.getBankUpdateTerms(getAccessToken(), getOrgId())

    override fun updateProfileSection(userId: Int, body: JsonObject) = api.updateProfileSection(getAccessToken(), userId, body)
    /**
     * Gives true when unset.
     */
    override fun getNotifyStudentsPreference(): Boolean = prefs.getBoolean("PREF_KEY_NOTIFY_STUDENTS_LIVE", true)

    override fun setNotifyStudentsPreference(notify: Boolean) = prefs.putBoolean("PREF_KEY_NOTIFY_STUDENTS_LIVE", notify)

    /**
     * Gives false when unset.
     */
    override fun getLiveClassAssigneeFlag(): Boolean = prefs.getBoolean("PREF_KEY_LIVE_CLASS_ASSIGNEE", false)

    override fun setLiveClassAssigneeFlag(enabled: Boolean) = prefs.putBoolean("PREF_KEY_LIVE_CLASS_ASSIGNEE", enabled)

    /**
     * The user role and the profile image are the user type and the user image URL under other
     * names.
     */
    override fun getUserRole(): Int = getUserType()

    override fun getProfileImageUrl(): String? = getUserImageUrl()

    /**
     * The live-session calls from here through getHybridStudentCount add the stored org id after
     * the token.
     */
    override fun fetchLiveData(entityId: Int, type: Int) = api.fetchLiveData(getAccessToken(), getOrgId(), entityId, type)

    override fun fetchLiveDataV3(entityType: String?, sessionId: Int?, entityId: Int) =
        api.fetchLiveDataV3(getAccessToken(), getOrgId(), entityType, sessionId, entityId)

    override fun getLiveSession(sessionId: Int) = api.getLiveSession(getAccessToken(), getOrgId(), sessionId)

    override fun getExistingLiveSession(sessionId: Int) = api.getExistingLiveSession(getAccessToken(), getOrgId(), sessionId)

    /**
     * sessionId may be null here, unlike in getLiveSession.
     */
    override fun getLiveSessionV3(sessionId: Int?, entityType: String?, entityId: Int) =
        api.getLiveSessionV3(getAccessToken(), getOrgId(), sessionId, entityType, entityId)

    override fun createLiveSession(body: JsonObject) = api.createLiveSession(getAccessToken(), getOrgId(), body)

    override fun updateLiveSession(sessionId: Int, body: JsonObject) = api.updateLiveSession(getAccessToken(), getOrgId(), sessionId, body)

    override fun createLiveSessionV3(body: JsonObject) = api.createLiveSessionV3(getAccessToken(), getOrgId(), body)

    override fun updateLiveSessionV3(sessionId: Int?, body: JsonObject) = api.updateLiveSessionV3(getAccessToken(), getOrgId(), sessionId, body)

    override fun deleteLiveSession(sessionId: Int): Observable<BaseResponseModel> = api.deleteLiveSession(getAccessToken(), getOrgId(), sessionId)

    override fun deleteLiveSessionV3(sessionId: Int?, entityType: String?): Observable<BaseResponseModel> =
        api.deleteLiveSessionV3(getAccessToken(), getOrgId(), sessionId, entityType)

    override fun forceEndLiveSession(body: JsonObject): Observable<BaseResponseModel> = api.forceEndLiveSession(getAccessToken(), getOrgId(), body)

    override fun getLiveAssignees(courseIds: String, page: Int) = api.getLiveAssignees(getAccessToken(), getOrgId(), courseIds, page)

    override fun checkLiveSlot(body: JsonObject) = api.checkLiveSlot(getAccessToken(), getOrgId(), body)

    /**
     * startTime and isAutoSuggest go as given; courseIds is one string.
     */
    override fun getLiveSlotSuggestions(startTime: Long, courseIds: String, isAutoSuggest: Boolean) =
        api.getLiveSlotSuggestions(getAccessToken(), getOrgId(), startTime, courseIds, isAutoSuggest)

    /**
     * parentFolderId picks the folder level; search may be null and page pages it.
     */
    override fun getLiveFolders(courseIds: String, parentFolderId: Int, search: String?, page: Int) =
        api.getLiveFolders(getAccessToken(), getOrgId(), courseIds, parentFolderId, search, page)

    override fun getLiveCourses(selectedIds: String, sourceType: Int, search: String?, page: Int) =
        api.getLiveCourses(getAccessToken(), getOrgId(), selectedIds, sourceType, search, page)

    override fun saveZoomLink(body: JsonObject) = api.saveZoomLink(getAccessToken(), getOrgId(), body)
    override fun joinHmsSession(sessionId: Int) = api.joinHmsSession(getAccessToken(), getOrgId(), sessionId)

    override fun joinHmsSessionV3(sessionId: Int, body: JsonObject) = api.joinHmsSessionV3(getAccessToken(), getOrgId(), sessionId, body)
    override fun getLiveClassSurvey(sessionId: Int) = api.getLiveClassSurvey(getAccessToken(), getOrgId(), sessionId)

    override fun submitLiveClassSurvey(sessionId: Int, body: JsonObject): Observable<BaseResponseModel> =
        api.submitLiveClassSurvey(getAccessToken(), getOrgId(), sessionId, body)
    override fun endLiveSession(sessionId: Int) = api.endLiveSession(getAccessToken(), getOrgId(), sessionId)

    override fun getHybridStudentCount(sessionId: Int) = api.getHybridStudentCount(getAccessToken(), getOrgId(), sessionId)

    /**
     * Stored as an int: "42" becomes 42, and any non-numeric text becomes -1, the same as unset.
     */
    override fun setCurrentSessionId(sessionId: String) = prefs.putInt(PREF_KEY_SESSION_ID, sessionId.toIntOrNull() ?: -1)
    // tests (grades, leaderboards, test results, answer sheets, peer challenge, free tests, folder files)
    override fun getGradingSettings(orgId: Int) = api.getGradingSettings(getAccessToken(), orgId)

    /**
     * The grading and test calls take orgId or test ids from the caller.
     */
    override fun saveGradingSettings(orgId: Int, body: JsonObject) = api.saveGradingSettings(getAccessToken(), orgId, body)

    override fun fetchTestLeaderboard(testId: Int, type: String?, batchTestId: Int?, limit: Int?) =
        api.fetchTestLeaderboard(getAccessToken(), testId, type, batchTestId, limit)

    override fun fetchCourseLeaderboard(courseId: Int, contentId: Int, limit: Int?) =
        api.fetchCourseLeaderboard(getAccessToken(), courseId, contentId, limit)

    /**
     * ApiService takes contentId before batchTestId, the reverse of this method's order.
     */
    override fun fetchStoreTestStats(courseId: Int, batchTestId: String, contentId: Int) =
        api.fetchStoreTestStats(getAccessToken(), courseId, contentId, batchTestId)

    /**
     * Sends a second token, cmsAccessToken, next to the stored access token.
     */
    override fun fetchTestInstructions(testId: String, cmsAccessToken: String?) = api.fetchTestInstructions(getAccessToken(), testId, cmsAccessToken)

    override fun fetchTestLink(batchTestId: Int) = api.fetchTestLink(getAccessToken(), batchTestId)

    override fun submitAnswerSheets(testId: String, studentTestId: String, body: JsonObject) =
        api.submitAnswerSheets(getAccessToken(), testId, studentTestId, body)

    override fun fetchFreeFolderDetail(orgId: Int, folderId: Int) = api.fetchFreeFolderDetail(getAccessToken(), orgId, folderId)

    override fun deleteFreeFolder(orgId: Int, folderId: Int) = api.deleteFreeFolder(getAccessToken(), orgId, folderId)

    override fun addFreeFolderAttachment(orgId: Int, folderId: Int, body: JsonObject) = api.addFreeFolderAttachment(getAccessToken(), orgId, folderId, body)

    /**
     * The attachment to remove is named by its URL.
     */
    override fun removeFreeFolderAttachment(orgId: Int, folderId: Int, url: String?) = api.removeFreeFolderAttachment(getAccessToken(), orgId, folderId, url)

    override fun fetchTestLibrary(orgId: Int, parentFolderId: String?, search: String?, page: Int, batchId: Int?) =
        api.fetchTestLibrary(getAccessToken(), orgId, parentFolderId, search, page, batchId)

    /**
     * Takes the same parameters as fetchTestLibrary but reaches the DIY library endpoint.
     */
    override fun fetchDiyTestLibrary(orgId: Int, parentFolderId: String?, search: String?, page: Int, batchId: Int?) =
        api.fetchDiyTestLibrary(getAccessToken(), orgId, parentFolderId, search, page, batchId)

    override fun addFreeTest(orgId: Int, body: JsonObject) = api.addFreeTest(getAccessToken(), orgId, body)

    override fun updateFreeTest(orgId: Int, id: String?, body: JsonObject) = api.updateFreeTest(getAccessToken(), orgId, id, body)

    override fun fetchBatchTestStats(batchTestId: Int, sortBy: String?, onlineTestType: Int) =
        api.fetchBatchTestStats(getAccessToken(), batchTestId, sortBy, onlineTestType)

    override fun submitTestMarks(batchTestId: Int, body: JsonObject) = api.submitTestMarks(getAccessToken(), batchTestId, body)

    override fun updateBatchTestSections(batchTestId: Int, body: JsonObject) = api.updateBatchTestSections(getAccessToken(), batchTestId, body)

    /**
     * batchCode and onlineTestType go along with the test id.
     */
    override fun deleteBatchTest(batchTestId: Int, batchCode: String?, onlineTestType: Int) =
        api.deleteBatchTest(getAccessToken(), batchTestId, batchCode, onlineTestType)

    override fun updateBatchTest(batchId: Int, batchTestId: Int, body: JsonObject) = api.updateBatchTest(getAccessToken(), batchId, batchTestId, body)

    override fun updatePracticeTest(batchTestId: Int, body: JsonObject) = api.updatePracticeTest(getAccessToken(), batchTestId, body)
    override fun getBatchSubjects(batchId: Int, courseId: Int?) = api.getBatchSubjects(getAccessToken(), batchId, courseId)

    override fun getChapters(subjectId: Int, batchId: Int) = api.getChapters(getAccessToken(), subjectId, batchId)

    override fun getTopics(chapterId: Int, batchId: Int) = api.getTopics(getAccessToken(), chapterId, batchId)

    override fun createBatchTest(batchId: Int, body: JsonObject) = api.createBatchTest(getAccessToken(), batchId, body)
    /**
     * params are passed as a map, and the caretaker id goes through caretakerParam like the other
     * enquiry calls.
     */
    override fun getEnquiries(params: Map<String, String>, caretakerTutorId: Int) =
        api.getEnquiries(getAccessToken(), params, caretakerParam(caretakerTutorId))

    /**
     * type picks the caretaker kind, as in addCaretakers.
     */
    override fun getCaretakerTutors(type: String) = api.getCaretakerTutors(getAccessToken(), type)

    override fun assignEnquiries(body: JsonObject, caretakerTutorId: Int) = api.assignEnquiries(getAccessToken(), body, caretakerParam(caretakerTutorId))
    /**
     * From here the sign-up and batch-list calls take the token from the caller. Paging values may
     * be null.
     */
    override fun getSignUps(token: String?, isFirstPage: Int?, limit: Int?, offset: Int?, search: String?, userType: Int) =
        api.getSignUps(token, isFirstPage, limit, offset, search, userType)

    override fun getUnmaskedUser(token: String?, userId: Int) = api.getUnmaskedUser(token, userId)

    override fun addStudentsToBatches(token: String?, body: JsonObject) = api.addStudentsToBatches(token, body)

    /**
     * permission may be null; mode is passed as given.
     */
    override fun getBatchList(token: String?, permission: String?, mode: Int) = api.getBatchList(token, permission, mode)
}
