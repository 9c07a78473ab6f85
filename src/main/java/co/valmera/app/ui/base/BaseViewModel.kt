package co.valmera.app.ui.base

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsTracker
import analytics.RequestFactory
import co.valmera.app.R
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.login_signup_otp.AllUserData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import com.google.gson.Gson
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.AppConstants
import utils.ErrorLogger
import utils.PermissionConverter
import utils.ViewUtils
import javax.inject.Inject

/**
 * The helper view models are given (not a superclass): it implements ui.base.BaseView over
 * DataManager (session and role queries, org and fee settings, login storage, API error handling)
 * and reports to the view model set with setView, which may override any of these members. Its
 * owner hands it to ViewModel(…) so that the calls still on their way end when the owner is cleared.
 */
class BaseViewModel @Inject constructor(
    private val context: Context,
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BaseView, AutoCloseable {

    private var view: BaseView = this

    private val compositeDisposable = CompositeDisposable()

    override fun close() = compositeDisposable.dispose()

    /** Messages for the screen (showMessage), newest last. */
    val messages = MutableLiveData<String?>()

    /** The login state after logoutOrSync(…, broadcastEvent = true): true logged in, false out. */
    val loginStateEvents = MutableLiveData<Boolean>()

    /** The view model that gets the retries and messages; it usually delegates back here. */
    fun setView(view: BaseView) {
        this.view = view
    }

    override fun isSubscribed(): Boolean = dataManager.isSubscribed()

    override fun getLoginMode(): Int = dataManager.getLoginMode()

    /** -1 while no rate is cached; the settings are fetched then. */
    override fun getTaxRate(): Float {
        val taxRate = dataManager.getTaxRate()
        if (taxRate == -1f) fetchFeeSettings(dataManager.getCaretakerTutorId())
        return taxRate
    }

    override fun getSubscriptionCount(): Int = dataManager.getSubscriptionCount()

    override fun setNotificationEnabled(enabled: Boolean) = dataManager.setNotificationEnabled(enabled)

    override fun getSessionId(): Int = dataManager.getSessionId()

    override fun getPermissionEnums2(vararg permissions: String): Array<AppPermission> =
        PermissionConverter.getPermissionEnums(*permissions)

    override fun getMobile(): String? = dataManager.getMobile()

    override fun isLoggedIn(): Boolean = dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type

    /** instituteId -1 asks for the org's own settings. */
    override fun fetchFeeSettings(instituteId: Int) {
        compositeDisposable.add(dataManager.fetchFeeSettings(dataManager.getOrgId(), if (instituteId == -1) null else instituteId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                dataManager.setTaxRate(it.feeSettings.tax)
                dataManager.setCaretakerTutorId(instituteId)
            }, {
                if (it is RetrofitException) {
                    view.handleError(it, Bundle().apply { putInt(KEY_CARETAKER_TUTOR_ID, instituteId) }, API_FEE_SETTINGS)
                }
            }))
    }

    override fun isDataSynced(): Boolean = dataManager.isDataSynced()

    override fun getPermissionEnumList(vararg permissions: String): List<AppPermission> =
        PermissionConverter.getPermissionEnumsList(*permissions)

    /** Repeats the calls this helper makes itself; view models override it for their own. */
    override fun onApiRetry(bundle: Bundle, endpoint: String?) {
        when (endpoint) {
            API_FEE_SETTINGS -> fetchFeeSettings(bundle.getInt(KEY_CARETAKER_TUTOR_ID, -1))
            API_ORG_DETAILS -> getOrgDetails(true)
        }
    }

    override fun showMessage(bundle: Bundle, message: String?) {
        messages.value = message
    }

    /** Fetches the org details unless they are cached (or refetch is asked for). */
    override fun getOrgDetails(refetch: Boolean) {
        if (!refetch && loadCachedOrganizationDetails() != null) return
        compositeDisposable.add(dataManager.fetchOrgDetails(dataManager.getOrgId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                it.orgDetailsData?.organizationDetails?.let { details ->
                    dataManager.setOrgDetailsJson(Gson().toJson(details))
                    dataManager.setHelpVideos(details.helpVideos)
                }
            }, {
                if (it is RetrofitException) view.handleError(it, Bundle(), API_ORG_DETAILS)
            }))
    }

    override fun getOrganizationDetails(): OrganizationDetails? = loadCachedOrganizationDetails()

    /** Both must hold: the org is international and takes payments. */
    override fun isInternationalPaymentEnabled(): Boolean {
        val details = getOrganizationDetails() ?: return false
        return ViewUtils.isYes(details.isInternational) && ViewUtils.isTrue(details.isPaymentEnabled)
    }

    override fun getHelpVideos(): ArrayList<HelpVideoData>? = dataManager.getHelpVideos()

    override fun isParent(): Boolean = dataManager.getUserType() == AppConstants.UserType.PARENT.value

    override fun isTutor(): Boolean = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    override fun isStudent(): Boolean = dataManager.getUserType() == AppConstants.UserType.STUDENT.value

    override fun getCaretakerTutorId(): Int = dataManager.getCaretakerTutorId()

    override fun isGuest(): Boolean = dataManager.getUserType() == AppConstants.UserType.GUEST.value

    override fun isFaculty(): Boolean = dataManager.getPlanType().equals("faculty", ignoreCase = true)

    override fun isSingleOrgMode(): Boolean = dataManager.getOrgCount() == 1

    override fun buildUserModel(): UserBaseModel? = UserBaseModel().apply {
        id = dataManager.getUserId()
        name = dataManager.getUserName()
        email = dataManager.getEmail()
        mobile = dataManager.getMobile()
        type = dataManager.getUserType()
    }

    /** The token is saved only once the server has taken it. */
    override fun refreshDeviceToken(fcmToken: String?) {
        if (!ViewUtils.hasText(fcmToken)) return
        compositeDisposable.add(dataManager.updateDeviceToken(dataManager.getOrgId(), buildDeviceTokenPayload(fcmToken, true))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ dataManager.setDeviceToken(fcmToken) }, { ErrorLogger.log(it) }))
    }

    /** Ends the session here; with callApiLogout the server is told first (its answer is not awaited). */
    override fun logout(callApiLogout: Boolean) {
        if (callApiLogout) {
            val call = dataManager.logoutUser(dataManager.getAccessToken(), buildDeviceTokenPayload(dataManager.getDeviceToken(), false))
            compositeDisposable.add(schedulerProvider.io().scheduleDirect {
                try {
                    call.execute()
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            })
        }
        dataManager.clearSessionData()
        dataManager.clearCache()
        logoutOrSync(false, true)
    }

    override fun getEmail(): String? = dataManager.getEmail()

    override fun getOrgType(): Int = dataManager.getOrgType()

    override fun isPremium(): Boolean = dataManager.getPlanType().equals("premium", ignoreCase = true)

    override fun sendDetailedEvent(
        eventCode: Int?, pageCode: Int?, userCode: Int?, itemCode: Int?, itemName: Int?, batchCode: Int?,
        embedType: String, viewName: String
    ) {
        if (isStudent()) {
            sendEvent("detailed_event", RequestFactory.getDetailedEventRequest(eventCode, pageCode, userCode, itemCode, itemName, batchCode, embedType, viewName))
        }
    }

    /** For a parent with students and none selected, the first student becomes the selected one. */
    override fun selectStudentIfNeeded(): Boolean {
        if (!isParent()) return false
        val students = Gson().fromJson(dataManager.getStudentListJson(), Array<co.valmera.app.data.model.base.StudentBaseModel>::class.java)
        if (students.isNullOrEmpty()) return false
        if (dataManager.getSelectedStudentId() == -1) dataManager.setSelectedStudentId(students[0].studentId)
        return true
    }

    override fun loadCachedOrganizationDetails(): OrganizationDetails? =
        dataManager.getOrganizationJson()?.takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, OrganizationDetails::class.java) }

    override fun createEzCreditLead(orderPlacementHelper: Int?) {
        val body = JsonObject()
        if (orderPlacementHelper != null) body.addProperty("instalmentId", orderPlacementHelper)
        compositeDisposable.add(dataManager.createEzCreditLead(dataManager.getOrgId(), body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ }, { if (it is RetrofitException) view.handleError(it) }))
    }

    override fun sendLeadEvent(embedCode: Int?, viewName: String, itemType: String, postId: String, source: String) {
        if (isStudent()) {
            sendEvent("lead", RequestFactory.getLeadRequest(embedCode, viewName, itemType, postId, source))
        }
    }

    private fun sendEvent(name: String, request: JsonObject) {
        val attributes = HashMap<String, Any>()
        request.entrySet().forEach { (key, value) -> if (!value.isJsonNull) attributes[key] = value.asString }
        AnalyticsTracker.sendEvent(name, attributes, context)
    }

    /**
     * A 401 with an invalid OTP refreshes the token and has the view retry the call (a failed
     * refresh logs out); any other error becomes a message for the screen.
     */
    override fun handleError(retrofitException: RetrofitException?, bundle: Bundle?, apiTag: String?) {
        val params = bundle ?: Bundle()
        if (retrofitException == null) {
            view.showMessage(params, context.getString(R.string.api_default_error))
            return
        }
        when (retrofitException.kind) {
            RetrofitException.ErrorKind.HTTP ->
                if (retrofitException.errorCode == 401 && retrofitException.isOtpInvalid) {
                    handleUnauthorized(retrofitException, params, apiTag)
                } else {
                    view.showMessage(params, retrofitException.errorMessage.ifEmpty { context.getString(R.string.some_error) })
                }
            RetrofitException.ErrorKind.NETWORK -> view.showMessage(params, context.getString(R.string.connection_error))
            else -> view.showMessage(params, context.getString(R.string.some_error))
        }
    }

    fun handleUnauthorized(error: RetrofitException?, bundle: Bundle?, apiTag: String?) {
        if (error == null || error.errorCode != 401 || !error.isOtpInvalid) return
        val body = JsonObject().apply {
            addProperty("refreshToken", dataManager.getRefreshToken())
            addProperty("orgId", dataManager.getOrgId())
        }
        compositeDisposable.add(dataManager.refreshAuthToken(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                dataManager.setAccessToken(it.authToken.token)
                dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
                view.onApiRetry(bundle ?: Bundle(), apiTag)
            }, { view.logout(false) }))
    }

    /** The body that names this device's push token to the server (logout, token update). */
    fun buildDeviceTokenPayload(deviceToken: String?, isAndroid: Boolean): JsonObject = JsonObject().apply {
        if (isAndroid) addProperty("deviceType", "android")
        addProperty("deviceToken", deviceToken)
    }

    /** Sets the login mode; with broadcastEvent the change is posted on loginStateEvents. */
    fun logoutOrSync(isLogin: Boolean, broadcastEvent: Boolean) {
        dataManager.setLoginMode(if (isLogin) AppConstants.LoginMode.MODE_LOGGED_IN else AppConstants.LoginMode.MODE_LOGGED_OUT)
        if (broadcastEvent) loginStateEvents.postValue(isLogin)
    }

    fun storeUserDetails(data: AllUserData?) {
        val user = data?.user ?: return
        dataManager.saveUserId(user.id)
        dataManager.setUserType(user.type)
        dataManager.setUserDetails(user.name, user.mobile, user.email)
    }

    fun storeTokens(data: AllUserData?) {
        if (data == null) return
        dataManager.setAccessToken(data.token)
        dataManager.setRefreshToken(data.refreshToken)
        dataManager.setTokenExpiryTime(data.tokenExpiryTime)
    }

    fun handleTutorLogin(data: AllUserData?) {
        logoutOrSync(data?.user != null, false)
    }

    fun handleStudentLogin(data: AllUserData?) {
        logoutOrSync(data?.user != null, false)
    }

    /** A parent's students are kept and the first one selected. */
    fun handleParentLogin(data: AllUserData?) {
        dataManager.setStudentListJson(Gson().toJson(data?.students ?: ArrayList<Any>()))
        logoutOrSync(data?.user != null, false)
        selectStudentIfNeeded()
    }

    // home: what the login view models call on their base
    /** What the screen of a login view model is asked to do (toasts, screens, alerts). */
    class UiEvents {
        sealed class UiEvent {
            class ToastMessage(val message: String?) : UiEvent()
            class OpenScreen(val bundle: Bundle?, val source: String?) : UiEvent()
            class Alert(val icon: Int?, val message: String?, val okBtnTitle: String?, val cancelBtnTitle: String?, val action: String?) : UiEvent()
        }
    }

    /** The screen's requests, newest last. */
    val uiEvents = MutableLiveData<UiEvents.UiEvent>()

    fun dispatchAction(event: UiEvents.UiEvent) = uiEvents.postValue(event)

    fun showNotice(message: String?) = dispatchAction(UiEvents.UiEvent.ToastMessage(message))

    override fun openScreen(bundle: Bundle?, source: String?) = dispatchAction(UiEvents.UiEvent.OpenScreen(bundle, source))

    override fun showAlert(icon: Int?, message: String?, okBtnTitle: String?, cancelBtnTitle: String?, action: String?) =
        dispatchAction(UiEvents.UiEvent.Alert(icon, message, okBtnTitle, cancelBtnTitle, action))

    override fun isSocketEnabled(): Boolean = loadCachedOrganizationDetails()?.isWebSocketEnabled == AppConstants.YesNo.YES.value

    override fun onTokenRefreshed(data: Bundle?, action: String?) = view.onApiRetry(data ?: Bundle(), action)

    override fun logEvent(eventName: Int?, value: String?, screenName: String?, action: String?, label: String?) {
        AnalyticsTracker.trackEvent("event_$eventName", mapOf("value" to value, "screen_name" to screenName, "action" to action, "label" to label), context)
    }

    /** The org id sign-in requests carry (the app is built for one org). */
    val appVersionCode: Int
        get() = config.AppConfig.getOrgId().toInt()

    /** The org code sign-in requests carry. */
    val appVersionName: String
        get() = config.AppConfig.getOrgCode()

    /** A guest's token is kept so that a later sign-up can take over the guest's data. */
    fun storeGuestId(data: AllUserData?) {
        data?.token?.let { dataManager.setGuestToken(it) }
    }

    // what SignUpsViewModel asks of its base
    fun isNetworkAvailable(): Boolean = utils.NetworkUtils.isNetworkAvailable(context)

    fun getUserId(): Int = dataManager.getUserId()

    companion object {
        const val API_FEE_SETTINGS = "API_FEE_SETTINGS"
        const val API_ORG_DETAILS = "API_ORG_DETAILS"
        const val KEY_CARETAKER_TUTOR_ID = "CARETAKER_TUTOR_ID"
    }
}
