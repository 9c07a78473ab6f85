/*
 * Shared presenter logic for the app's screens. It holds the attached view, answers role and plan
 * questions from the DataManager, and runs Rx network calls whose results reach the view on the UI
 * scheduler. API failures go through handleApiError or handleApiErrorWithRetry. A 401 with an
 * invalid OTP goes to retryWithRefreshedToken, which stores the new token and replays the failed
 * call by its apiName through handleApiResponse, or logs out if the refresh fails. Logout may sync
 * student data first, then leaves push topics, clears the session while keeping name, mobile and
 * email, and restarts remote config. Subscriptions share one CompositeDisposable and background
 * work one coroutine scope; both end in detachView, so attachView must come first.
 */
package co.valmera.app.ui.base

import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import mvp.BasePresenter2
import mvp.BaseView
import java.net.SocketTimeoutException
import java.util.ArrayList
import javax.inject.Inject
import data.DataManager
import scheduler.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import utils.PermissionConverter
import utils.AppConstants
import utils.MainThreadRunner
import utils.SyncRecorder
import analytics.RequestFactory
import config.AppConfig
import startup.AppStartup
import utils.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Concrete presenters extend this class. The three dependencies are injected, and the view is
 * supplied later through attachView.
 */
open class BasePresenter<V : BaseView> @Inject constructor(
        private val dataManager: DataManager,
        private val schedulerProvider: SchedulerProvider,
        private val compositeDisposable: CompositeDisposable
) : BasePresenter2<V> {

    /**
     * Subclasses reach the same container through this getter, so any subscription they add is
     * also disposed by detachView.
     */
    fun getCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }

    fun getSchedulerProvider(): SchedulerProvider {
        return schedulerProvider
    }

    /**
     * Only attachView sets this, and reading it earlier throws
     * UninitializedPropertyAccessException, which is why callbacks check isViewAttached first.
     * detachView does not reset it.
     */
    lateinit var mvpView: V

    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling its siblings. detachView
     * cancels the scope for good.
     */
    val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun attachView(mvpView: V) {
        this.mvpView = mvpView
    }

    /**
     * Once disposed, the CompositeDisposable disposes anything added later straight away, and a
     * cancelled scope starts no new coroutines. Requests issued after this point therefore never
     * reach the view.
     */
    override fun detachView() {
        compositeDisposable.dispose()
        coroutineScope.cancel()
    }

    /**
     * Each role check compares the stored user type with one enum value, so at most one of
     * isGuest, isStudent, isTutor and isParent is true at a time.
     */
    override fun isGuest(): Boolean {
        return dataManager.getUserType() == AppConstants.UserType.GUEST.value
    }

    override fun isStudent(): Boolean {
        return dataManager.getUserType() == AppConstants.UserType.STUDENT.value
    }

    override fun isTutor(): Boolean {
        return dataManager.getUserType() == AppConstants.UserType.TUTOR.value
    }

    override fun isParent(): Boolean {
        return dataManager.getUserType() == AppConstants.UserType.PARENT.value
    }

    /**
     * Only a parent with a non-empty stored student list gets true. An existing selection is kept,
     * and -1 (no selection) is replaced by the first student's id. Example: students 7 and 9 with
     * stored id -1 store 7 and return true, while stored id 9 stays 9. Guests, students and tutors
     * always get false.
     */
    override fun selectStudentIfNeeded(): Boolean {
        var studentSelected = false
        if (isParent()) {
            val studentListJson = dataManager.getStudentListJson()
            // Gson returns null when the stored JSON is null, and the check below covers that
            // case.
            val studentList: ArrayList<StudentBaseModel>? = Gson().fromJson(studentListJson, object : TypeToken<ArrayList<StudentBaseModel>>() {}.type)

            if (studentList != null && studentList.size > 0) {
                if (dataManager.getSelectedStudentId() == -1) {
                    dataManager.setSelectedStudentId(studentList[0].studentId)
                }
                studentSelected = true
            }
        }
        return studentSelected
    }

    override fun isLoggedIn(): Boolean {
        return dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type
    }

    override fun getDataManager(): DataManager {
        return dataManager
    }

    override fun setNotificationEnabled(enabled: Boolean) {
        dataManager.setNotificationEnabled(enabled)
    }

    /**
     * The caller's flag is passed on as isLogout, and isManualLogout is always true on this path,
     * so logoutUser also calls restartApp.
     */
    override fun logout(isManualLogout: Boolean) {
        performLogout(isManualLogout, true)
    }

    /**
     * A student who has synced before (last sync time above zero) has data uploaded via
     * syncThenLogout before logging out. Everyone else is logged out at once. Chat is turned off
     * first in both cases.
     */
    open fun performLogout(isLogout: Boolean, isManualLogout: Boolean) {
        ValmeraApplication.isChatEnabled = false
        if (dataManager.getLastSyncTime() > 0 && isStudent()) syncThenLogout(isLogout, isManualLogout)
        else logoutUser(isLogout, isManualLogout)
    }

    /**
     * The success and error branches both end in logoutUser, so a failed sync never blocks logout.
     * Observing on the IO scheduler keeps SyncRecorder's saving off the main thread, and
     * MainThreadRunner then moves the logout onto the UI thread.
     */
    fun syncThenLogout(isLogout: Boolean, isManualLogout: Boolean) {
        compositeDisposable.add(dataManager.syncData()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.io())
                .subscribe({
                    if (it != null) {
                        SyncRecorder.saveItems(dataManager, it)
                    }
                    MainThreadRunner.runOnUi {
                        logoutUser(isLogout, isManualLogout)
                    }
                }, {
                    MainThreadRunner.runOnUi {
                        logoutUser(isLogout, isManualLogout)
                    }
                }))
    }

    override fun permissionEnums(vararg permissions: String): MutableList<AppPermission> {
        return PermissionConverter.getPermissionEnumsList(*permissions)
    }

    override fun permissionEnums2(vararg permissions: String): Array<AppPermission> {
        return PermissionConverter.getPermissionEnums(*permissions)
    }

    override val loginMode: Int
        get() = dataManager.getLoginType()

    /**
     * Order of handling: a null error shows the default message. HTTP 401 with an invalid OTP
     * refreshes the token and replays the call. Any other HTTP error shows the server message, or
     * a generic one when that message is empty. Network errors show the connection message, and
     * every other kind shows the generic message. Unlike handleApiErrorWithRetry, this method
     * accepts null params and apiName.
     */
    override fun handleApiError(error: RetrofitException?, params: Bundle?, apiName: String?) {
        if (error == null) {
            mvpView.showErrorMessage(R.string.api_default_error)
            return
        }

        if (error.kind == RetrofitException.ErrorKind.HTTP) {
            if (error.errorCode == 401 && error.isOtpInvalid) {
                retryWithRefreshedToken(params, apiName)
            } else {
                if (error.errorMessage.isNotEmpty()) {
                    mvpView.onError(error.errorMessage)
                } else {
                    mvpView.showErrorMessage(R.string.some_error)
                }
            }
            return
        }

        if (error.kind == RetrofitException.ErrorKind.NETWORK) {
            if (error.cause is SocketTimeoutException) {
                mvpView.showErrorMessage(R.string.connection_error)
            } else {
                mvpView.showErrorMessage(R.string.connection_error)
            }
        } else {
            mvpView.showErrorMessage(R.string.some_error)
        }
    }

    override fun onApiRetry(params: Bundle?, apiName: String?) {

    }

    /**
     * Reacts only to HTTP 401 with an invalid OTP. Every other error, and a null one, is ignored
     * and left to the caller.
     */
    open fun handleUnauthorized(error: RetrofitException?, params: Bundle?, apiName: String?) {
        if (error == null) return
        if (error.kind == RetrofitException.ErrorKind.HTTP && error.errorCode == 401) {
            if (error.isOtpInvalid) {
                retryWithRefreshedToken(params, apiName)
            }
        }
    }

    /**
     * Needs all three arguments and does nothing if any is null, so the view never gets a
     * showRetry without the bundle and name needed to replay. Mapping: 401 with an invalid OTP
     * refreshes the token. 502–504 use the shared renderMode counter, 510 reports UPDATE_MODE, and
     * everything else reports SOMETHING_WENT_WRONG.
     */
    open fun handleApiErrorWithRetry(error: RetrofitException?, params: Bundle?, apiName: String?) {
        if (error == null || params == null || apiName == null) return

        if (error.kind == RetrofitException.ErrorKind.HTTP) {
            when (error.errorCode) {
                401 -> {
                    if (error.isOtpInvalid) {
                        retryWithRefreshedToken(params, apiName)
                    }
                }
                502, 503, 504 -> {
                    // Up to three attempts count as a plain failure before reporting an interruption
                    if (ValmeraApplication.renderMode < 3) {
                        ValmeraApplication.renderMode++
                        mvpView.showRetry(params, apiName, AppConstants.ErrorType.SOMETHING_WENT_WRONG.value)
                    } else {
                        mvpView.showRetry(params, apiName, AppConstants.ErrorType.INTERRUPTION.value)
                    }
                }
                510 -> mvpView.showRetry(params, apiName, AppConstants.ErrorType.UPDATE_MODE.value)
                else -> mvpView.showRetry(params, apiName, AppConstants.ErrorType.SOMETHING_WENT_WRONG.value)
            }
        } else if (error.kind == RetrofitException.ErrorKind.NETWORK) {
            // Socket timeouts share the counter with the 502–504 branch. Starting from 0, the
            // first three such failures report SOMETHING_WENT_WRONG and leave renderMode at 3. The
            // fourth and later failures report INTERRUPTION until a successful fetchOrgDetails
            // resets the counter to 0.
            if (error.cause is SocketTimeoutException) {
                if (ValmeraApplication.renderMode < 3) {
                    ValmeraApplication.renderMode++
                    mvpView.showRetry(params, apiName, AppConstants.ErrorType.SOMETHING_WENT_WRONG.value)
                } else {
                    mvpView.showRetry(params, apiName, AppConstants.ErrorType.INTERRUPTION.value)
                }
            } else {
                mvpView.showRetry(params, apiName, AppConstants.ErrorType.SOMETHING_WENT_WRONG.value)
            }
        } else {
            mvpView.showRetry(params, apiName, AppConstants.ErrorType.SOMETHING_WENT_WRONG.value)
        }
    }

    /**
     * Needs an attached view, because both the loading state and the request body read mvpView. On
     * success the new access token and expiry are stored before handleApiResponse replays the
     * failed call. On failure logout(true) runs, so logoutUser shows the logged-out message and
     * restarts the app.
     */
    open fun retryWithRefreshedToken(params: Bundle?, apiName: String?) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.refreshAuthToken(buildRefreshTokenRequest())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    dataManager.setAccessToken(it.authToken.token)
                    dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
                    handleApiResponse(params, apiName)
                    mvpView.hideLoading()
                }, {
                    mvpView.hideLoading()
                    logout(true)
                }))
    }

    /**
     * Routes a replay by apiName. Fee settings are fetched again with the tutor id saved in the
     * bundle; Bundle.getInt gives 0 when the key is absent. Org details are fetched again with
     * syncForTutor false. Any other name with non-null arguments calls the onApiRetry hook and
     * then shows a retry prompt.
     */
    override fun handleApiResponse(params: Bundle?, apiName: String?) {
        when (apiName) {
            "API_FEE_SETTINGS" -> {
                if (params != null) {
                    fetchFeeSettings(params.getInt("CARETAKER_TUTOR_ID"))
                }
            }
            "API_ORG_DETAILS" -> fetchOrgDetails(false)
            else -> {
                if (params != null && apiName != null) {
                    onApiRetry(params, apiName)
                    mvpView.showRetry(params, apiName, AppConstants.ErrorType.SOMETHING_WENT_WRONG.value)
                }
            }
        }
    }

    /**
     * Reads the view's current org id, so it must run while a view is attached.
     */
    fun buildRefreshTokenRequest(): JsonObject {
        val refreshToken = dataManager.getRefreshToken()
        val body = JsonObject()

        body.addProperty("refreshToken", refreshToken)
        body.addProperty("orgId", mvpView.getCurrentOrgId())

        return body
    }

    /**
     * The lead event is built only for a student with an attached view; for anyone else nothing is
     * built.
     */
    override fun sendLeadEvent(organizationId: Int?, fromState: String?, toState: String?, entity: String?, entityId: String?) {
        if (isViewAttached() && isStudent()) {
            sendAnalyticsEvent(RequestFactory.getLeadRequest(organizationId, fromState, toState, entity, entityId))
        }
    }

    override fun sendDetailedEvent(eventId: Int?, context: Int?, majorCategory: Int?, minorCategory: Int?, eventLabel: Int?, lengthOfContent: Int?, contentId: String?, entityId: String?) {
        if (isViewAttached() && isStudent()) {
            sendAnalyticsEvent(RequestFactory.getDetailedEventRequest(eventId, context, majorCategory, minorCategory, eventLabel, lengthOfContent, contentId, entityId))
        }
    }

    private fun sendAnalyticsEvent(analyticsRequest: JsonObject) {

    }

    /**
     * Builds a new model from the stored identity fields on each call.
     */
    override fun buildUserModel(): UserBaseModel {
        val model = UserBaseModel()
        model.id = dataManager.getUserId()
        model.name = dataManager.getUserName()
        model.email = dataManager.getEmail()
        model.mobile = dataManager.getMobile()
        model.type = dataManager.getUserType()

        return model
    }

    /**
     * Reports whether attachView has run at least once, not whether the view is still live.
     */
    fun isViewAttached(): Boolean {
        return ::mvpView.isInitialized
    }

    /**
     * Both plan checks ignore case, so "Premium" and "PREMIUM" match.
     */
    override fun isFaculty(): Boolean {
        return dataManager.getPlanType().equals("faculty", ignoreCase = true)
    }

    override fun isPremium(): Boolean {
        return dataManager.getPlanType().equals("premium", ignoreCase = true)
    }

    /**
     * The stored device token is cleared first and written back only after the server accepts the
     * new one, so a null stored token means registration has not completed. The FCM lookup is
     * asynchronous, and a failed or null result registers nothing.
     */
    override fun refreshDeviceToken(brand: String?) {
        dataManager.setDeviceToken(null)
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                if (task.result != null) {
                    registerDeviceToken(brand, task.result)
                }
            }
        }
    }

    /**
     * Nothing happens unless ViewUtils.hasText accepts the token. Topics depend on brand and user
     * type. For a premium tutor with brand "abc", the device leaves the unregistered-user topics,
     * then joins abc, valmera_all, wl_all, tutors, abc_tutors, pro_tutors, abc_pro_tutors,
     * wl_tutors and wl_pro_tutors. Guests get only the general topics. With a null brand the plain
     * brand topic is skipped, but the templated topics read "null_…".
     */
    private fun registerDeviceToken(buildBrand: String?, fcmToken: String?) {
        if (ViewUtils.hasText(fcmToken)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(buildBrand + "_unregistered_user")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("unregistered_user")
            if (buildBrand != null)
                FirebaseMessaging.getInstance().subscribeToTopic(buildBrand)
            FirebaseMessaging.getInstance().subscribeToTopic("valmera_all")
            // The wl_ topics are joined for every brand except "clp", and subscribeTopics uses the
            // same condition when leaving them.
            if (buildBrand != "clp") {
                FirebaseMessaging.getInstance().subscribeToTopic("wl_all")
            }
            if (dataManager.getUserType() == AppConstants.UserType.TUTOR.value) {
                FirebaseMessaging.getInstance().subscribeToTopic("tutors")
                FirebaseMessaging.getInstance().subscribeToTopic("$buildBrand" + "_tutors")
                if (isPremium()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("pro_tutors")
                    FirebaseMessaging.getInstance().subscribeToTopic("$buildBrand" + "_pro_tutors")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("non_pro_tutors")
                    FirebaseMessaging.getInstance().subscribeToTopic("$buildBrand" + "_non_pro_tutors")
                }
                if (buildBrand != "clp") {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_tutors")
                    if (isPremium()) {
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_pro_tutors")
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_non_pro_tutors")
                    }
                }
            } else if (dataManager.getUserType() == AppConstants.UserType.STUDENT.value) {
                FirebaseMessaging.getInstance().subscribeToTopic("students")
                FirebaseMessaging.getInstance().subscribeToTopic("$buildBrand" + "_students")
                if (buildBrand != "clp") {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_students")
                }
            } else if (dataManager.getUserType() == AppConstants.UserType.PARENT.value) {
                FirebaseMessaging.getInstance().subscribeToTopic("parents")
                FirebaseMessaging.getInstance().subscribeToTopic(buildBrand + "_parents")
                if (buildBrand != "clp") {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_parents")
                }
            }
            // Freshchat gets the same token only when an attached view returns a non-null context.
            if (isViewAttached() && fcmToken != null) {
                mvpView.getContext()?.let { Freshchat.getInstance(it).setPushRegistrationToken(fcmToken) }
            }
            // A failed server update is swallowed, so the stored token stays null until the next
            // refresh.
            compositeDisposable.add(dataManager.updateDeviceToken(dataManager.getOrgId(), createDeviceParams(fcmToken, true))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({
                        dataManager.setDeviceToken(fcmToken)
                    }, { }))
        }
    }

    /**
     * deviceType is added only when isAndroid is true. deviceToken is always added, and Gson
     * writes it as a JSON null when the token is null.
     */
    fun createDeviceParams(fcmToken: String?, isAndroid: Boolean): JsonObject {
        val deviceToken = fcmToken
        val body = JsonObject()
        if (isAndroid) {
            body.addProperty("deviceType", "android")
        }
        body.addProperty("deviceToken", deviceToken)
        return body
    }

    /**
     * Steps run in a fixed order. The user is told about the logout when isLogoutRequired is true,
     * the chat user is reset, push topics for the configured org code are left, and the login mode
     * is set to logged out.
     */
    private fun logoutUser(isLogoutRequired: Boolean, isManualLogout: Boolean) {
        if (isLogoutRequired) {
            mvpView.showMessage(R.string.you_have_been_logged_out)
        }

        if (isViewAttached()) {
            Freshchat.resetUser(mvpView.getContext())
        }

        val orgCode = AppConfig.getOrgCode()
        subscribeTopics(orgCode)

        dataManager.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_OUT)
        ValmeraApplication.isPlayerReady = false

        // These values are read before the session is cleared so they can be restored afterwards.
        // Name, mobile and email are written back at once; the user id is written back only when
        // no sync is pending.
        val syncRequired = dataManager.getSyncFlag()
        val lastLoggedInUserId = dataManager.getUserId()
        val savedName = dataManager.getUserName()
        val savedEmail = dataManager.getEmail()
        val savedMobile = dataManager.getMobile()

        dataManager.clearSessionData()
        dataManager.setUserDetails(savedName, savedMobile, savedEmail)
        dataManager.clearCache()

        // restartApp runs only for a manual logout, and it runs before onLogoutComplete, which
        // every logout reaches.
        if (isManualLogout) mvpView.restartApp()
        mvpView.onLogoutComplete()

        // With a pending sync (YES), leftover pending data is dropped and the view is sent to
        // login. Otherwise the previous user id is saved back.
        if (syncRequired == AppConstants.YesNo.YES.value) {
            dataManager.clearPendingData()
            mvpView.navigateToLogin()
        } else {
            dataManager.saveUserId(lastLoggedInUserId)
        }

        AppStartup.onLogout()

        // Remote config restarts on a new background thread, so logout does not wait for it.
        object : Thread() {
            override fun run() {
                AppStartup.FirebaseConfig().startupFirebaseRemoteConfig()
            }
        }.start()
    }

    // Unsubscribe from PUSH TOPICS
    private fun subscribeTopics(buildBrand: String) {
        // Unsubscribe from general topics
        FirebaseMessaging.getInstance().unsubscribeFromTopic(buildBrand)
        // For the same brand, this leaves every topic registerDeviceToken can join, whatever the
        // user type. The unregistered-user topics are not touched.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("valmera_all")
        if (buildBrand != "clp") {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_all")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_tutors")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_pro_tutors")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_non_pro_tutors")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_students")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_parents")
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic("tutors")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pro_tutors")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("non_pro_tutors")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("students")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("parents")
        // Unsubscribe from org specific topics
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$buildBrand" + "_tutors")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$buildBrand" + "_pro_tutors")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$buildBrand" + "_non_pro_tutors")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$buildBrand" + "_students")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$buildBrand" + "_parents")
    }

    /**
     * On success the renderMode counter goes back to 0, AppStartup is notified only when
     * syncForTutor is false, and the details are saved before the view is told. Both callbacks
     * return early if no view was ever attached. A RetrofitException failure goes through the
     * retry mapping, and any other failure shows a generic retry. Either retry comes back to
     * handleApiResponse under "API_ORG_DETAILS".
     */
    override fun fetchOrgDetails(syncForTutor: Boolean) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.fetchOrgDetails(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    if (ValmeraApplication.renderMode > 0) ValmeraApplication.renderMode = 0

                    mvpView.hideLoading()
                    if (!syncForTutor) AppStartup.onOrgDetailsFetched(it)
                    saveOrganizationDetails(it.orgDetailsData!!.organizationDetails)
                    mvpView.onOrgDetailsLoaded()
                }, {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    if (it is RetrofitException) {
                        // An empty bundle is passed so that handleApiErrorWithRetry shows a retry.
                        handleApiErrorWithRetry(it, Bundle(), "API_ORG_DETAILS")
                    } else {
                        mvpView.showRetry(Bundle(), "API_ORG_DETAILS", AppConstants.ErrorType.SOMETHING_WENT_WRONG.value)
                    }
                }))
    }

    /**
     * A null argument stores nothing. Besides the individual settings, the whole object is kept as
     * JSON, and the contact details are kept as their own JSON.
     */
    open fun saveOrganizationDetails(job: OrganizationDetails?) {
        if (job != null) {
            with(dataManager) {
                setStoreEnabled(job.isStoreEnabled)
                setGroupStudyEnabled(job.isGroupStudyEnabled)
                setOrgDetailsJson(Gson().toJson(job))
                setHelpVideos(job.helpVideos)
                setYoutubeKey(job.youtubeKey)
                setWatermarkActive(job.isWatermarkActive)
                setTotalStudents(job.totalStudents)
                setOrgCreatedDate(job.orgCreatedDate)
                setTotalSignedUp(job.totalSignedUp)
                setTotalStudyMaterial(job.totalStudyMaterial)
                setAppUsageStartDate(job.appUsageStartDate)
                setYoutubeHtml(job.youtubeHtml)
                setWebSocketEnabled(job.isWebSocketEnabled)
                setFacebookAppId(job.facebookAppId)
                setFacebookClientToken(job.facebookClientToken)
                setRestrictScreenCast(job.restrictScreenCast)
                setCurrencySymbol(job.currencySymbol)
                setInternationalFormat(job.isInternationalFormat)
                setPostfix(job.isPostfix)
                setAppIconUrl(job.appIconUrl)
                setOrgName(job.orgName)
                setContactUsJson(Gson().toJson(job.contactUs))
                setSendSmsEnabled(job.sendSmsEnabled)
                setNewStoreUi(job.isNewStoreUI)
                setNewLoader(job.newLoader)
                setWebStoreEnabled(job.isWebStoreEnabled)
                setWebStoreUrl(job.webStoreUrl)
                setOrgAppColor(job.orgAppColor)
                setImgMarketing(job.imgMarketing)
                setDiy(job.isDiy)
                setBuildTypeFlag(job.buildType == 6)
                setActiveSubscriber(job.isActiveSubscriber)
                setOfflineDeletionOnLogout(job.offlineDeletionOnLogout)
                setOfflineCheckMaxHours(job.offlineCheckMaxHours)
                setCanAssignLiveClass(job.canAssignLiveClass)
                setCourseMultipleValidityEnabled(job.isCourseMultipleValidityEnabled)
                setCountryCode(job.countryCode)
                setDefaultLanguage(job.defaultLanguage)
                setBatchesEnabled(job.isBatchesEnabled)
                setEnquiryEnabled(job.isEnquiryEnabled)
                setLatestApkVersion(job.latestApkVersion)
                setApkUrl(job.apkURL)
                setForceUpdateApkEnabled(job.isForceUpdateAPKEnabled)
                setInitSocketOnLoad(job.initSocketOnLoad)
                setNewLiveArch(job.newLiveArch)
            }
        }
    }

    override fun getOrgType(): Int {
        return dataManager.getOrgType()
    }

    override fun getEmail(): String {
        return dataManager.getEmail()
    }

    override fun getMobile(): String {
        return dataManager.getMobile()
    }

    /**
     * The cached JSON is parsed again on each call and a new object is returned, so
     * isInternationalPaymentEnabled parses it up to three times.
     */
    override fun getOrganizationDetails(): OrganizationDetails? {
        return loadCachedOrganizationDetails()
    }

    override fun loadCachedOrganizationDetails(): OrganizationDetails? {
        val orgDetailsJson = dataManager.getOrganizationJson()

        // With no stored JSON the method returns null without parsing.
        return if (orgDetailsJson != null && orgDetailsJson != "") {
            Gson().fromJson(orgDetailsJson, object : TypeToken<OrganizationDetails>() {}.type)
        } else null
    }

    override fun getCaretakerTutorId(): Int {
        return dataManager.getCaretakerTutorId()
    }

    override fun getSessionId(): Int {
        return dataManager.getSessionId()
    }

    /**
     * A tutor id of -1 is sent as null. On success the tax rate and tutor id are stored. On
     * failure the view gets the error message and onFetchFailed. A RetrofitException then goes to
     * handleApiError with the id in a bundle, so a 401 with an invalid OTP refreshes the token and
     * handleApiResponse calls this method again with the same id.
     */
    override fun fetchFeeSettings(tutorId: Int) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.fetchFeeSettings(dataManager.getOrgId(), if (tutorId == -1) null else tutorId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    dataManager.setTaxRate(it.feeSettings.tax)
                    dataManager.setCaretakerTutorId(tutorId)
                    mvpView.hideLoading()
                    mvpView.refreshFeeViews()
                    mvpView.showFeeSettings(it)
                }, {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showMessage(R.string.error_fetching_tax_settings)
                    mvpView.onFetchFailed()
                    val bundle = Bundle()
                    bundle.putInt("CARETAKER_TUTOR_ID", tutorId)
                    if (it is RetrofitException) {
                        handleApiError(it, bundle, "API_FEE_SETTINGS")
                    }
                }))
    }

    /**
     * -1 means no rate is cached. Example: a cached 18.0 returns 18.0. With -1 cached, the fetch
     * uses the stored caretaker tutor id, so callers should read the rate again once the view gets
     * showFeeSettings.
     */
    override fun getTaxRate(): Float {
        val taxRate = dataManager.getTaxRate()
        var result = -1f
        // Without a cached rate the settings are fetched and -1 is reported meanwhile
        if (taxRate != (-1f)) result = dataManager.getTaxRate()
        else fetchFeeSettings(dataManager.getCaretakerTutorId())
        return result
    }

    /**
     * True only for exactly one org; zero orgs gives false.
     */
    override fun isStudentSingleOrg(): Boolean {
        return dataManager.getOrgCount() == 1
    }

    override fun getHelpVideos(): ArrayList<HelpVideoData> {
        return dataManager.getHelpVideos()
    }

    /**
     * True only when cached details exist and both ViewUtils.isYes on isInternational and
     * ViewUtils.isTrue on isPaymentEnabled pass. With no cached details the result is false.
     */
    override fun isInternationalPaymentEnabled(): Boolean {
        var enabled = false
        if (getOrganizationDetails() != null) {
            if (ViewUtils.isYes(getOrganizationDetails()?.isInternational) && ViewUtils.isTrue(getOrganizationDetails()?.isPaymentEnabled)) {
                enabled = true
            }
        }
        return enabled
    }

    /**
     * instalmentId is left out of the body when it is null. Only RetrofitException failures reach
     * the view, as their server message; other errors only hide the loader.
     */
    override fun createEzCreditLead(instalmentId: Int?) {
        val jsonBody = JsonObject()
        if (instalmentId != null)
            jsonBody.addProperty("instalmentId", instalmentId)
        mvpView.showLoading()
        compositeDisposable.add(dataManager.createEzCreditLead(dataManager.getOrgId(), jsonBody)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showLeadCreated(it)
                }, {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    if (it is RetrofitException) {
                        mvpView.showCustomError(it.errorMessage)
                    }
                }))
    }

    override fun isDataSynced(): Boolean {
        return dataManager.isDataSynced()
    }

    override fun isSubscribed(): Boolean {
        return dataManager.isSubscribed()
    }

    override fun getSubscriptionCount(): Int {
        return dataManager.getSubscriptionCount()
    }

    /** The org lets tutors send notifications (its notification panel is on). */
    fun isSendNotificationsEnabled(): Boolean = getOrganizationDetails()?.isNotificationPanel == AppConstants.YesNo.YES.value

    /** Whether this tutor may create notifications (AppConstants.YesNo value from the org details). */
    fun getCreateNotificationsPermission(): Int = getOrganizationDetails()?.createNotificationsPermission ?: AppConstants.YesNo.NO.value

    class MvpViewNotAttachedException : RuntimeException("Please call Presenter.onAttach(MvpView) before requesting data to the Presenter")
}
