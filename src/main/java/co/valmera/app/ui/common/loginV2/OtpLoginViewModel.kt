/*
 * Drives login by one-time code. It sends or resends a code, checks the code the user enters, and
 * then either signs the user in or returns the data a registration screen needs. Each request is
 * built as JSON by a private builder, sent through dataManager on the IO scheduler and observed on
 * the UI scheduler, and its subscription is kept in the shared compositeDisposable. Results go out
 * through two holders: otpLiveData for sending codes and registrationLiveData for verification,
 * which may pass through verifyOtp to register a user who exists but has not signed up. Guests are
 * handed to guestLoginViewModel, and most BaseView calls are forwarded to base.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.AllUserData
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.ApiResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.BottomSheetBaseActivityViewModel
import co.valmera.app.ui.base.Resource
import utils.AppConstants
import data.DataManager
import common.ApiError
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import com.google.gson.JsonObject
import network.ResponseUtils
import scheduler.SchedulerProvider
import utils.ViewUtils

/**
 * BaseView is delegated to base through Kotlin delegation, and several members are also overridden
 * explicitly so that they forward to base as well.
 */
class OtpLoginViewModel @Inject constructor(
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel,
    private val application: Application,
    val dataManager: DataManager,
    private val guestLoginViewModel: BottomSheetBaseActivityViewModel,
) : ViewModel(base), BaseView by base {

    /**
     * Shared by sendOtp and resendOtpViaVoice. Each call first sets loading and then success or
     * error, so one observer sees both flows one after the other.
     */
    private val otpLiveData = MutableLiveData<Resource<GenerateOtpResponse?>>()

    /**
     * The same instance is returned by every non-guest call to verifyOtpAndFetchUser and is also
     * written by verifyOtp, so observers attached for an earlier attempt see the results of later
     * attempts too.
     */
    private val registrationLiveData = MutableLiveData<Resource<LoginState>>()
    /**
     * Set only through setEnteredInputIfNeeded and kept until it is overwritten; when it is not
     * null, both OTP requests send it as "otpHash".
     */
    private var enteredInput: String? = null

    init {
        // Passes this object to base as its view at construction, before any request can run.
        base.setView(this)
    }

    /**
     * Returns cached org settings.
     */
    fun getCachedOrgSettings(): OrgSettingsResponse? {
        return dataManager.orgSettings
    }

    override fun isLoggedIn(): Boolean {
        // True only when the stored login mode equals the MODE_LOGGED_IN type; any other stored
        // mode gives false.
        return dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type
    }

    /**
     * Reached only from verifyOtpAndFetchUser, for a user who exists but has not signed up. The
     * loginViaVoice argument becomes otpCount in buildRegisterRequest, where it selects viaSms or
     * viaEmail.
     */
    private fun verifyOtp(
        type: Int,
        name: String?,
        countryExt: String?,
        mobile: String?,
        email: String?,
        otp: String?,
        sessionId: Long,
        loginViaVoice: Int?
    ) {
        val observable = dataManager.registerUser(
            buildRegisterRequest(type, name, countryExt, mobile, email, otp, sessionId, loginViaVoice)
        )
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())

        compositeDisposable.add(
            observable.subscribe({ userDetailsResponse ->
                val data = userDetailsResponse.data
                // Returns after the notice without writing registrationLiveData, so an observer of
                // verifyOtpAndFetchUser is left at the loading state it set.
                if (data == null) {
                    base.showNotice(ValmeraApplication.context.getString(R.string.error_logging_in))
                    return@subscribe
                }

                // A missing count is stored as the NO value.
                dataManager.setNotificationCount(data.notificationCount ?: AppConstants.YesNo.NO.value)

                // Details and tokens are stored before the navigate handlers below run, so those
                // handlers run with the new user already saved.
                storeUserDetails(data)
                storeUserProfile(data)

                // A user type that matches none of the three cases skips navigation, but the token
                // is still published below.
                data.user?.type?.let { userType ->
                    when (userType) {
                        AppConstants.UserType2.TUTOR.value -> navigateTutor(data)
                        AppConstants.UserType2.STUDENT.value -> navigateStudent(data)
                        AppConstants.UserType2.PARENT.value -> navigateParent(data)
                    }
                }

                // With no token, no success is published and the holder stays in whatever state it
                // had.
                data.token?.let { token ->
                    registrationLiveData.value = Resource.success(LoginState.AccessTokenState(token))
                }
            }, { throwable ->
                val error = throwable as? RetrofitException
                // The error state is published before the toast or the generic handler runs.
                registrationLiveData.value = Resource.error(null)
                // Only a 400 flagged as token-expired is shown as an invalid-OTP toast. Every
                // other failure goes to handleError, and a throwable that is not a
                // RetrofitException reaches it as null.
                if (error?.errorCode == 400 && error.isTokenExpired) {
                    base.dispatchAction(
                        BaseViewModel.UiEvents.UiEvent.ToastMessage(
                            ValmeraApplication.context.getString(R.string.invalid_otp_try_again)
                        )
                    )
                } else {
                    base.handleError(error, null, null)
                }
            })
        )
    }

    /**
     * Builds the request with isResend false, so retryVoice is left out and isViaVoice does not
     * change the request; otpCount is sent as null.
     */
    fun sendOtp(enteredMobileNumberOrEmail: String, appVersionCode: Int, loginType: Int, isViaVoice: Boolean, eventType: String, countryExtension: String) {
        otpLiveData.value = Resource.loading()

        val request = buildOtpRequest(
            enteredMobileNumberOrEmail, countryExtension, appVersionCode, loginType, false, isViaVoice, this.enteredInput, eventType, null
        )

        val observable = dataManager.sendOtp(request)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())

        // On failure the RetrofitException, or null for any other throwable, is wrapped in
        // ApiError. Unlike a resend, base.handleError is not called here.
        compositeDisposable.add(observable.subscribe({ apiResponse ->
            otpLiveData.value = Resource.success(apiResponse.data)
        }, { throwable ->
            otpLiveData.value = Resource.error(
                ApiError((throwable as? RetrofitException))
            )
        })
        )
    }

    fun getBaseViewModel(): BaseViewModel {
        return base
    }

    fun getGenerateOtpLiveData(): LiveData<Resource<GenerateOtpResponse?>> {
        return otpLiveData
    }

    /**
     * Each call returns a new holder that starts at loading. The two defaults are read from base
     * at call time.
     */
    fun fetchOrgSettings(
        countryCode: String,
        timeZone: String,
        appVersionCode: Int = base.appVersionCode,
        orgCode: String = base.appVersionName
    ): LiveData<Resource<OrgSettingsResponse?>> {
        val resultLiveData = MutableLiveData<Resource<OrgSettingsResponse?>>()
        resultLiveData.value = Resource.loading(null)

        val loadLiveData =
            dataManager.loadOrgSettings(countryCode, timeZone, appVersionCode, orgCode)
        // observeForever is used because a ViewModel has no lifecycle owner. The observer removes
        // itself on the first emission, so only one result is handled and it does not stay
        // registered.
        loadLiveData.observeForever(object : Observer<ApiResponse<OrgSettingsResponse>> {
            override fun onChanged(result: ApiResponse<OrgSettingsResponse>) {
                loadLiveData.removeObserver(this)
                // The date stamp and time format are stored only when present, and before success
                // is published, so observers can read them from dataManager.
                if (ResponseUtils.isSuccess(result)) {
                    result.data?.data?.dateTimeStamp?.let {
                        dataManager.setDateTimeStamp(it)
                    }
                    result.data?.data?.timeFormat?.let {
                        dataManager.setTimeFormat(it)
                    }
                    resultLiveData.value = Resource.success(result.data)
                } else {
                    // A failed load publishes the response's error through Resource.exception.
                    resultLiveData.value = Resource.exception(result.error)
                }
            }
        })
        return resultLiveData
    }

    /**
     * Builds the request with isResend true, so retryVoice carries the retryVoice flag and
     * otpCount is forwarded. A failure both publishes an error and calls handleError.
     */
    fun resendOtpViaVoice(
        enteredMobileNumberOrEmail: String,
        appVersionCode: Int,
        loginType: Int,
        retryVoice: Boolean,
        eventType: String?,
        otpCount: Int?,
        countryExtension: String
    ) {
        otpLiveData.value = Resource.loading()

        val request = buildOtpRequest(
            enteredMobileNumberOrEmail, countryExtension, appVersionCode, loginType, true, retryVoice, this.enteredInput, eventType, otpCount
        )

        val observable = dataManager.resendOtp(request)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())

        compositeDisposable.add(observable.subscribe({ apiResponse ->
            otpLiveData.value = Resource.success(apiResponse.data)
        }, { throwable ->
            val error = throwable as? RetrofitException
            otpLiveData.value = Resource.error(
                ApiError(error)
            )
            base.handleError(error, null, null)
        })
        )
    }

    /**
     * Stores the value unchanged; null clears it, and later OTP requests then leave out otpHash.
     */
    fun setEnteredInputIfNeeded(enteredInput: String?) {
        this.enteredInput = enteredInput
    }

    fun verifyOtpAndFetchUser(
        enteredMobileNumberOrEmail: String,
        otp: String,
        loginType: Int,
        sessionId: Long,
        appVersionCode: Int,
        viaLiveTrialLink: Boolean
    ): LiveData<Resource<LoginState>> {

        // Guests return the guest view model's holder through an unchecked cast, and
        // registrationLiveData is not touched.
        if (isGuest()) {
            @Suppress("UNCHECKED_CAST")
            return guestLoginViewModel.verifyUser(
                enteredMobileNumberOrEmail,
                otp,
                loginType,
                sessionId,
                appVersionCode,
                viaLiveTrialLink,
                ::getCachedOrgSettings
            ) as LiveData<Resource<LoginState>>
        }

        registrationLiveData.value = Resource.loading()

        // Because it is lazy, RegistrationData is built at its first use inside a callback and
        // reads the cached org settings at that moment, not when this method is called. With no
        // cached settings, the flags become NO, and saveUserInfoType and isSecondaryVisible become
        // INVALID.
        val registrationData: RegistrationData by lazy {
            RegistrationData(
                enteredMobileNumberOrEmail,
                otp,
                sessionId,
                getCachedOrgSettings()?.data?.isEmailRequired ?: AppConstants.YesNo.NO.value,
                getCachedOrgSettings()?.data?.isParentLoginAvailable ?: AppConstants.YesNo.NO.value,
                loginType,
                getCachedOrgSettings()?.data?.isRetryViaCallEnabled ?: AppConstants.YesNo.NO.value,
                getCachedOrgSettings()?.data?.isMobileVerificationRequired ?: AppConstants.YesNo.NO.value,
                AppConstants.YesNo.NO.value,
                null,
                null,
                null,
                getCachedOrgSettings()?.data?.countryCode,
                getCachedOrgSettings()?.data?.saveUserInfoType ?: AppConstants.YesNo.INVALID.value,
                getCachedOrgSettings()?.data?.isSecondaryVisible ?: AppConstants.YesNo.INVALID.value
            )
        }

        val request: JsonObject =
            buildVerifyRequest(enteredMobileNumberOrEmail, otp, loginType, sessionId, appVersionCode, viaLiveTrialLink)

        val observable = dataManager.verifyUser(request)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())

        compositeDisposable.add(
            observable.subscribe({ response ->

                val user = response.data?.user
                // A user is attached only when the response carries both data and a user.
                if (response.data != null && user != null) {
                    registrationData.user = user
                }

                // The country list is set even when data is missing, and it is then null.
                registrationData.countryResponse = response.data?.countryList

                // A missing response, a missing user or a user whose exists flag is not YES all
                // lead to the registration screen.
                if (response.data == null || user == null || user.exists != AppConstants.YesNo.YES.value) {
                    registrationLiveData.value = Resource.success(LoginState.RegistrationState(registrationData))
                    return@subscribe
                }

                when {
                    // A signed-up user follows the same store, navigate and token steps as a
                    // successful verifyOtp.
                    ViewUtils.isTrue(user.signedUp) -> {
                        dataManager.setNotificationCount(response.data?.notificationCount ?: AppConstants.YesNo.NO.value)
                        storeUserDetails(response.data)
                        storeUserProfile(response.data)

                        when (response.data?.user?.type) {
                            AppConstants.UserType2.TUTOR.value -> navigateTutor(response.data)
                            AppConstants.UserType2.STUDENT.value -> navigateStudent(response.data)
                            AppConstants.UserType2.PARENT.value -> navigateParent(response.data)
                        }

                        response.data?.token?.let { accessToken ->
                            registrationLiveData.value = Resource.success(LoginState.AccessTokenState(accessToken))
                        }
                    }

                    // The user exists but has not signed up. The org does not require an email, or the
                    // user already has a valid one, so registration is finished here without
                    // asking for more input.
                    !ViewUtils.isEnabled(getCachedOrgSettings()?.data?.isEmailRequired) ||
                            ViewUtils.isValidEmail(user.email) -> {
                        // countryExt falls back to "" when no countryISO is cached. loginType goes
                        // in as the last argument, so loginType 0 registers with viaSms and 1 with
                        // viaEmail.
                        verifyOtp(
                            user.type, user.name,
                            getCachedOrgSettings()?.data?.countryISO ?: "",
                            user.mobile, user.email, otp, sessionId, loginType
                        )
                    }

                    else -> {
                        // The user exists but has not signed up, and no valid email is known while
                        // the org requires one, so the registration screen is shown.
                        registrationLiveData.value = Resource.success(LoginState.RegistrationState(registrationData))
                    }
                }

            }, { throwable ->
                val error = throwable as? RetrofitException
                // 404 opens registration with the lazily built data, 409 shows the server message,
                // and any other failure publishes an error and calls handleError.
                when {
                    error?.errorCode == 404 -> {
                        registrationLiveData.value = Resource.success(LoginState.RegistrationState(registrationData))
                    }
                    error?.errorCode == 409 -> {
                        registrationLiveData.value = Resource.success(LoginState.MessageState(error.errorMessage))
                    }
                    else -> {
                        registrationLiveData.value = Resource.error(null)
                        base.handleError(error, null, null)
                    }
                }
            })
        )

        return registrationLiveData
    }

    /**
     * loginType 0 adds countryExt, mobile and viaSms 1, and loginType 1 adds email and viaEmail 1;
     * any other value adds no contact fields. A null eventType or otpCount is added as a JSON
     * null, not left out.
     */
    private fun buildOtpRequest(
        enteredInput: String?,
        countryExt: String?,
        appVersionCode: Int,
        loginType: Int,
        isResend: Boolean,
        viaVoice: Boolean,
        enteredInputHash: String?,
        eventType: String?,
        otpCount: Int?
    ): JsonObject {
        val request = JsonObject()
        when (loginType) {
            0 -> {
                request.addProperty("countryExt", countryExt)
                request.addProperty("mobile", enteredInput)
                request.addProperty("viaSms", 1)
            }
            1 -> {
                request.addProperty("email", enteredInput)
                request.addProperty("viaEmail", 1)
            }
        }

        // retryVoice appears only on resends.
        if (isResend) {
            request.addProperty("retryVoice", viaVoice)
        }
        request.addProperty("orgId", appVersionCode)
        request.addProperty("eventType", eventType)
        request.addProperty("otpCount", otpCount)

        enteredInputHash?.let { request.addProperty("otpHash", it) }

        return request
    }

    /**
     * Contact fields sit in a nested "contact" object. orgId is read from base instead of being
     * passed in.
     */
    private fun buildRegisterRequest(
        userType: Int,
        name: String?,
        countryExt: String?,
        mobile: String?,
        email: String?,
        otp: String?,
        sessionId: Long,
        otpCount: Int?
    ): JsonObject {
        val request = JsonObject().apply {
            addProperty("type", userType)
            addProperty("name", name)

            // When ViewUtils.isSet accepts otpCount, 0 adds viaSms and any other value adds
            // viaEmail. For example, loginType 1 passed from verifyOtpAndFetchUser adds viaEmail
            // YES.
            if (ViewUtils.isSet(otpCount)) {
                if (otpCount == 0) {
                    addProperty("viaSms", AppConstants.YesNo.YES.value)
                } else {
                    addProperty("viaEmail", AppConstants.YesNo.YES.value)
                }
            }

            add("contact", JsonObject().apply {
                addProperty("countryExt", countryExt)
                addProperty("mobile", mobile)
                addProperty("email", email)
            })
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            addProperty("orgId", base.appVersionCode)
            addProperty("fingerprintId", ValmeraApplication.getAndroidId())
        }

        // guestToken is added only when one is stored.
        dataManager.getGuestToken()?.let {
            request.addProperty("guestToken", it)
        }

        return request
    }

    /**
     * viaLiveTrialLink is sent as 1 or 0.
     */
    private fun buildVerifyRequest(
        enteredInput: String?,
        otp: String?,
        loginType: Int,
        sessionId: Long,
        appVersionCode: Int,
        viaLiveTrialLink: Boolean
    ): JsonObject {
        val request = JsonObject().apply {
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            addProperty("orgId", appVersionCode)
            addProperty("fingerprintId", ValmeraApplication.getAndroidId())
            addProperty("viaLiveTrialLink", if (viaLiveTrialLink) 1 else 0)
        }

        // loginType 0 is treated as mobile and any other value as email, unlike buildOtpRequest,
        // which adds no contact field for values other than 0 and 1. countryExt is the cached
        // countryISO, or "" when none is cached.
        if (loginType == 0) {
            request.addProperty("countryExt", getCachedOrgSettings()?.data?.countryISO ?: "")
            request.addProperty("mobile", enteredInput)
        } else {
            request.addProperty("email", enteredInput)
        }
        return request
    }

    /**
     * These overrides and the helpers below only forward to base and add no logic.
     */
    override fun isGuest(): Boolean = base.isGuest()

    override fun isStudent(): Boolean = base.isStudent()

    override fun isParent(): Boolean = base.isParent()

    override fun onTokenRefreshed(data: Bundle?, action: String?) {
        base.onTokenRefreshed(data, action)
    }

    override fun handleError(throwable: RetrofitException?, data: Bundle?, action: String?) {
        base.handleError(throwable, data, action)
    }

    override fun logEvent(eventName: Int?, value: String?, screenName: String?, action: String?, label: String?) {
        base.logEvent(eventName, value, screenName, action, label)
    }

    /**
     * The user profile is stored by passing the user data to base.storeTokens.
     */
    fun storeUserProfile(loggedInUser: AllUserData?) {
        base.storeTokens(loggedInUser)
    }

    fun storeUserDetails(data: AllUserData?) {
        base.storeUserDetails(data)
    }

    /**
     * Each navigate helper picks the base login handler for one user type and is chosen by the
     * type checks in both success paths.
     */
    fun navigateParent(data: AllUserData?) {
        base.handleParentLogin(data)
    }

    fun navigateStudent(data: AllUserData?) {
        base.handleStudentLogin(data)
    }

    fun navigateTutor(data: AllUserData?) {
        base.handleTutorLogin(data)
    }

    override fun getOrgDetails(reload: Boolean) {
        base.getOrgDetails(reload)
    }

    override fun logout(isLoginReset: Boolean) {
        base.logout(isLoginReset)
    }

    // home: what the login sheet and its OTP step ask of this view model
    private var alternateOptionUsed = false

    /**
     * The sign-up-clicked flag is stored in dataManager rather than in this view model.
     */
    fun isSignUpClickedGuest(): Boolean = dataManager.isSignUpClickedGuest()

    fun setSignUpClickedGuest(clicked: Boolean) = dataManager.setSignUpClickedGuest(clicked)

    /** The alternate login (dialog) is offered once per screen; asking marks it offered. */
    fun isAlternateOptionUsed(): Boolean = alternateOptionUsed.also { alternateOptionUsed = true }
}
