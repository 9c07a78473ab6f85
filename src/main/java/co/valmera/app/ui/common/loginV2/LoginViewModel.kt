/*
 * Runs the login screen's network work: it fetches org settings and a force-update check, asks the
 * server whether a user exists for a TrueCaller profile or WhatsApp id, and then logs them in,
 * registers them or sends the screen to registration. Each request runs on the io scheduler, is
 * observed on the ui scheduler and is added to compositeDisposable. Results reach the screen
 * through LiveData holders that carry Resource loading, success and error states. fetchOrgSettings
 * stores settings in dataManager, and checkUserLogin reads them back through orgSettings, so
 * calling it first supplies the org flags. Without those settings, each flag falls back to NO or
 * INVALID.
 */
package co.valmera.app.ui.common.loginV2

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.login_signup_otp.AllUserData
import co.valmera.app.data.model.login_signup_otp.UsersRegisterVerifyAPIResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.truecaller.android.sdk.TrueProfile
import utils.AppConstants
import utils.PhoneNumberFormatter
import data.DataManager
import events.Event
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import scheduler.SchedulerProvider
import utils.ViewUtils
import whatsapp.WhatsAppInfo

/**
 * Implements BaseView by delegating to base and also passes base to the ViewModel constructor,
 * which in androidx takes closeables that are closed when the ViewModel is cleared.
 */
class LoginViewModel @Inject constructor(
    val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    private val phoneUtil: PhoneNumberFormatter,
    val base: BaseViewModel
) : ViewModel(base), BaseView by base {

    init {
        // Kotlin runs initializers in declaration order, so this runs before the LiveData fields
        // below exist; base must not call back into them during setView.
        base.setView(this)
    }

    /**
     * Shared by fetchUserForOrg and guestLogin, so an observer cannot tell which call produced a
     * value.
     */
    private val registerVerifyLiveData = MutableLiveData<Resource<UsersRegisterVerifyAPIResponse>>()
    private val orgSettingsLiveData = MutableLiveData<Resource<OrgSettingsResponse>>()
    /**
     * Holds Event(true, forceUpdate) after a successful check and Event(false, null) after a
     * failed one.
     */
    private var forceUpdateLiveData = MutableLiveData<Event<ForceUpdateModel.ForceUpdate>>()
    /**
     * Written by checkUserLogin and by registerUser, which checkUserLogin starts, so both stages
     * of one login land on the same holder.
     */
    private val loginStateLiveData = MutableLiveData<Resource<LoginState>>()
    /**
     * Only written by setFromTrueCallerFlag and only read by isFromTrueCaller; no logic in this
     * class branches on it.
     */
    private var fromTrueCaller: Boolean = false

    /**
     * Re-reads dataManager on every access, so settings saved by fetchOrgSettings after
     * construction are still seen.
     */
    private val orgSettings get() = dataManager.getOrgSettings()


    fun checkForceUpdate(code: String?, version: String?) {
        compositeDisposable.add(
            dataManager.checkForceUpdate(code, version)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ data: ForceUpdateModel ->
                    try {
                        // Setting the value is wrapped so that an exception thrown while setting
                        // it is printed rather than passed on.
                        forceUpdateLiveData.value = Event(true, data.forceUpdate)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                ) { throwable: Throwable ->
                    val bundle = Bundle()
                    // The org code and version travel in the bundle so the error handler knows
                    // which check failed.
                    bundle.putString("PARAM_ORG_CODE", code)
                    bundle.putString("PARAM_VERSION_NAME", version)
                    // Throwables that are not RetrofitException become null here and reach the
                    // handler without an error code.
                    val error: RetrofitException? = (throwable as? RetrofitException)
                    // Observers get the failed Event before the error is handed to base.
                    forceUpdateLiveData.value = Event(false, null)
                    handleForceUpdateError(error, bundle, "API_FORCE_UPDATE")
                }
        )
    }

    /**
     * Called only from checkUserLogin, for a user who exists but is not signed up when no
     * registration screen is needed; its outcome lands on loginStateLiveData.
     */
    private fun registerUser(
        type: Int,
        firstName: String?,
        countryExt: String?,
        phoneNumber: String?,
        email: String?,
        trueProfile: TrueProfile?,
        whatsappId: String?
    ) {
        compositeDisposable.add(
            dataManager.registerUser(
                buildRegisterRequest(
                    type,
                    firstName,
                    countryExt,
                    phoneNumber,
                    email,
                    trueProfile,
                    whatsappId
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    val data = response.data
                    // With no data, only a notice is shown and loginStateLiveData keeps whatever
                    // value it already holds, which is loading when checkUserLogin started this
                    // call.
                    if (data == null) {
                        base.showNotice(ValmeraApplication.appContext.getString(R.string.error_logging_in))
                    } else data.run {
                        // Profile and tokens are stored before the role handler runs, so the
                        // handler sees the new session.
                        storeUserProfile(this)
                        storeUserSession(this)
                        // An unknown or null user type runs no role handler, but a token still
                        // gets published below.
                        when (user?.type) {
                            AppConstants.UserType2.TUTOR.value -> handleTutorLogin(this)
                            AppConstants.UserType2.STUDENT.value -> handleStudentLogin(this)
                            AppConstants.UserType2.PARENT.value -> handleParentLogin(this)
                            else -> {

                            }
                        }

                        this.token?.let {
                            // AccessTokenState is posted only when the response carries a token; a
                            // null token leaves the state unchanged.
                            loginStateLiveData.value = Resource.success(LoginState.AccessTokenState(it))
                        }
                    }
                }, {
                    val error = (it as? RetrofitException)
                    // The error state is posted first; then a 400 with an expired token shows the
                    // invalid-OTP toast, and every other failure, including non-Retrofit ones with
                    // a null error, goes to handleError.
                    loginStateLiveData.value = Resource.error(null)
                    if (error != null && error.errorCode == 400 && error.isTokenExpired)
                        base.dispatchAction(
                            BaseViewModel.UiEvents.UiEvent.ToastMessage(
                                ValmeraApplication.appContext.getString(
                                    R.string.invalid_otp_try_again
                                )
                            )
                        )
                    else
                        handleError(error, null, null)
                })
        )
    }


    /**
     * Builds the register body: type, name, a nested contact object, the TrueCaller profile and
     * the org and device ids. Gson writes null strings and a null profile as JSON null rather than
     * leaving them out, while guestToken is added only when dataManager has one.
     */
    private fun buildRegisterRequest(
        type: Int,
        name: String?,
        countryExt: String?,
        phoneNumber: String?,
        email: String?,
        trueProfile: TrueProfile?,
        whatsappId: String?
    ): JsonObject =
        JsonObject().apply {
            addProperty("type", type)
            addProperty("name", name)
            add("contact", JsonObject().apply {
                addProperty("countryExt", countryExt)
                addProperty("mobile", phoneNumber)
                addProperty("email", email)
            })
            add("trueCallerProfile", Gson().toJsonTree(trueProfile))
            // orgId comes from base.appVersionCode, which is also the default uniqueAppVersionCode
            // in fetchOrgSettings.
            addProperty("orgId", base.appVersionCode)
            addProperty("whatsappId", whatsappId)
            addProperty("newOtpLessURL", true)
            addProperty("fingerprintId", ValmeraApplication.getFingerprintId())
            dataManager.getGuestToken()?.let { addProperty("guestToken", it) }
        }


    fun getForceUpdateLiveData(): LiveData<Event<ForceUpdateModel.ForceUpdate>> =
        forceUpdateLiveData

    /**
     * True only when the stored login mode equals MODE_LOGGED_IN; any other or missing mode counts
     * as logged out.
     */
    fun isUserLoggedIn(): Boolean =
        dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type

    fun getOrgSettingsLiveData(): LiveData<Resource<OrgSettingsResponse>> =
        orgSettingsLiveData

    fun getRegisterVerifyLiveData(): LiveData<Resource<UsersRegisterVerifyAPIResponse>> =
        registerVerifyLiveData

    /**
     * A smaller body than buildRegisterRequest: it has no name, contact or guestToken, and orgId
     * comes from the caller rather than from base.
     */
    private fun buildTrueCallerRequest(
        trueProfile: TrueProfile?,
        whatsappId: String?,
        uniqueAppVersionCode: Int,
    ): JsonObject =
        JsonObject().apply {
            add("trueCallerProfile", Gson().toJsonTree(trueProfile))
            addProperty("whatsappId", whatsappId)
            addProperty("newOtpLessURL", true)
            addProperty("orgId", uniqueAppVersionCode)
            addProperty("fingerprintId", ValmeraApplication.getFingerprintId())
        }

    fun isFromTrueCaller(): Boolean = fromTrueCaller

    /**
     * Defaults the org id and code from base, so callers usually pass only country code and time
     * zone.
     */
    fun fetchOrgSettings(
        countryCode: String,
        timeZone: String,
        uniqueAppVersionCode: Int = base.appVersionCode,
        orgCode: String = base.appVersionName
    ) {
        orgSettingsLiveData.value = Resource.loading()
        compositeDisposable.add(
            dataManager.fetchOrgSettings(countryCode, timeZone, uniqueAppVersionCode, orgCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // Settings are saved before success is posted, so an observer that reacts by
                    // calling checkUserLogin reads the new flags.
                    dataManager.setOrgSettings(it)
                    orgSettingsLiveData.value = Resource.success(it)
                }, {
                    // Every failure becomes the same generic message; the throwable itself is not
                    // kept.
                    orgSettingsLiveData.value =
                        Resource.error(Error(ValmeraApplication.getInstance().getString(R.string.error_occured)))
                })
        )
    }

    /**
     * Sends only the org id and reports through registerVerifyLiveData: success when the response
     * has data, the generic error when data is null or the call fails.
     */
    fun fetchUserForOrg(uniqueAppVersionCode: Int) {
        registerVerifyLiveData.value = Resource.loading()
        val jsonBody = JsonObject()
        jsonBody.addProperty("orgId", uniqueAppVersionCode)
        compositeDisposable.add(
            dataManager.getUserForOrg(jsonBody)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    it.data?.run {
                        storeUserProfile(this)
                        storeUserSession(this)
                        // Comparing with == true treats a null user or type as not guest, so only
                        // guest users also get a guest session stored.
                        if (user?.type?.equals(AppConstants.UserType2.GUEST.value) == true)
                            storeGuestSession(this)
                        registerVerifyLiveData.value = Resource.success(it)
                    } ?: kotlin.run {
                        registerVerifyLiveData.value = Resource.error(
                            Error(
                                ValmeraApplication.getInstance().getString(R.string.error_occured)
                            )
                        )
                    }
                }, {
                    registerVerifyLiveData.value = Resource.error(
                        Error(
                            ValmeraApplication.getInstance().getString(R.string.error_occured)
                        )
                    )
                })
        )

    }


    fun setFromTrueCallerFlag(fromTrueCaller: Boolean) {
        this.fromTrueCaller = fromTrueCaller
    }

    /**
     * Drops both the global and the org-specific unregistered topics; for orgCode "abc" the second
     * topic is "abc_unregistered_user". The returned tasks are not observed.
     */
    fun unsubscribeUnregisteredTopics(orgCode: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("unregistered_user")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${orgCode}_unregistered_user")
    }

    /**
     * Posts loading and returns the holder at once; the server answer later replaces it with
     * RegistrationState, AccessTokenState, MessageState or an error, or hands off to registerUser.
     */
    fun checkUserLogin(
        userType: Int,
        uniqueAppVersionCode: Int,
        trueProfile: TrueProfile?,
        whatsAppInfo: WhatsAppInfo?
    ): LiveData<Resource<LoginState>> {
        loginStateLiveData.value = Resource.loading()
        // The phone number is formatted only when a TrueCaller profile is present; a WhatsApp-only
        // login leaves it null.
        val phoneNumber = if (trueProfile != null) phoneUtil.formatMobile(
            trueProfile.phoneNumber,
            trueProfile.countryCode
        ).result else null
        // Lazy, so the org flags are read when a callback first touches registrationData, not when
        // checkUserLogin is called.
        val registrationData by lazy {
            RegistrationData(
                phoneNumber,
                null,
                null,
                orgSettings?.data?.isEmailRequired ?: AppConstants.YesNo.NO.value,
                orgSettings?.data?.isParentLoginAvailable ?: AppConstants.YesNo.NO.value,
                userType,
                orgSettings?.data?.isRetryViaCallEnabled ?: AppConstants.YesNo.NO.value,
                orgSettings?.data?.isMobileVerificationRequired ?: AppConstants.YesNo.NO.value,
                AppConstants.YesNo.NO.value,
                trueProfile,
                countryCode = orgSettings?.data?.countryCode,
                saveUserInfoType = orgSettings?.data?.saveUserInfoType ?: AppConstants.YesNo.INVALID.value,
                isSecondaryVisible = orgSettings?.data?.isSecondaryVisible ?: AppConstants.YesNo.INVALID.value,
                whatsappId = whatsAppInfo?.whatsappId
            )
        }
        compositeDisposable.add(
            dataManager.checkUser(
                buildTrueCallerRequest(trueProfile, whatsAppInfo?.whatsappId, uniqueAppVersionCode)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response: UsersRegisterVerifyAPIResponse ->
                    val allUserDetails = response.data?.user?.apply {
                        registrationData.user = this
                        // For WhatsApp logins the entered number is fullMobileNo with a leading
                        // "91" removed, so "919876543210" becomes "9876543210"; a number without
                        // that prefix stays unchanged.
                        if (whatsAppInfo?.whatsappId != null) registrationData.enteredMobileNumberOrEmail = fullMobileNo.removePrefix("91")
                    }
                    response.data?.countryList?.let {
                        registrationData.countryResponse = it
                    }
                    // Three outcomes: data present but no user goes to registration; a user whose
                    // exists flag is YES is logged in or registered below; anything else,
                    // including null data, also goes to registration.
                    if (response.data != null && allUserDetails == null)
                        loginStateLiveData.value = Resource.success(LoginState.RegistrationState(registrationData))
                    else if (allUserDetails != null && allUserDetails.exists == AppConstants.YesNo.YES.value) {
                        // A signed-up user follows the same store, role handler and token steps as
                        // a successful registerUser.
                        if (ViewUtils.isSignedUp(allUserDetails.signedUp)) {
                            storeUserProfile(response.data)
                            storeUserSession(response.data)
                            when (allUserDetails.type) {
                                AppConstants.UserType2.TUTOR.value -> handleTutorLogin(response.data)
                                AppConstants.UserType2.STUDENT.value -> handleStudentLogin(response.data)
                                AppConstants.UserType2.PARENT.value -> handleParentLogin(response.data)
                                else -> {

                                }
                            }
                            response.data.token?.let {
                                loginStateLiveData.value = Resource.success(LoginState.AccessTokenState(it))
                            }
                        } else {
                            // Registration is shown only when the org has an email-required value
                            // and the user has no email yet. Every other case
                            // registers straight away with the stored name and email.
                            if (!ViewUtils.isNullInt(orgSettings?.data?.isEmailRequired) && ViewUtils.isEmptyString(
                                    allUserDetails.email
                                )
                            ) {
                                loginStateLiveData.value =
                                    Resource.success(LoginState.RegistrationState(registrationData))
                            } else {
                                // The mobile number passed on is
                                // registrationData.enteredMobileNumberOrEmail, which only the
                                // WhatsApp branch above sets; countryExt falls back to "" when the
                                // org has no ISO code.
                                registerUser(
                                    allUserDetails.type,
                                    allUserDetails.name,
                                    orgSettings?.data?.countryISO ?: "",
                                    registrationData.enteredMobileNumberOrEmail,
                                    allUserDetails.email,
                                    trueProfile,
                                    whatsAppInfo?.whatsappId
                                )
                            }
                        }
                    } else
                        loginStateLiveData.value = Resource.success(LoginState.RegistrationState(registrationData))
                }, {
                    val error = (it as? RetrofitException)
                    // 404 means no such user and opens registration; 409 shows the server's
                    // message through MessageState; every other failure posts an error and goes to
                    // handleError.
                    if (error != null && error.errorCode == 404) loginStateLiveData.value = Resource.success(LoginState.RegistrationState(registrationData))
                    else if (error != null && error.errorCode == 409) loginStateLiveData.value = Resource.success(LoginState.MessageState(message = error.errorMessage))
                    else {
                        loginStateLiveData.value = Resource.error(null)
                        handleError(error, null, null)
                    }
                })
        )
        // The same holder is returned on every call, so observers from an earlier call also get
        // this call's states.
        return loginStateLiveData
    }

    /**
     * Every success path in this class calls storeUserProfile just before this, then stores the
     * tokens through base.
     */
    fun storeUserSession(allUserData: AllUserData?) {
        base.storeTokens(allUserData)
    }

    /**
     * Called by guestLogin for every response with data and by fetchUserForOrg only for guest
     * users.
     */
    fun storeGuestSession(allUserData: AllUserData?) {
        base.storeGuestId(allUserData)
    }

    fun storeUserProfile(allUserData: AllUserData?) = base.storeUserDetails(allUserData)

    /**
     * The three role handlers forward to base; this class calls them only after the profile and
     * session are stored.
     */
    fun handleParentLogin(allUserData: AllUserData) {
        base.handleParentLogin(allUserData)
    }

    fun handleStudentLogin(allUserData: AllUserData) {
        base.handleStudentLogin(allUserData)
    }

    fun handleTutorLogin(allUserData: AllUserData) {
        base.handleTutorLogin(allUserData)
    }

    /**
     * These overrides forward to base explicitly, matching what the BaseView delegation would do.
     */
    override fun handleError(error: RetrofitException?, bundle: Bundle?, source: String?) = base.handleError(error, bundle, source)

    override fun openScreen(bundle: Bundle?, source: String?) = base.openScreen(bundle, source)

    override fun showAlert(icon: Int?, message: String?, okBtnTitle: String?, cancelBtnTitle: String?, action: String?) = base.showAlert(icon, message, okBtnTitle, cancelBtnTitle, action)

    /**
     * Force-update failures go to base.handleUnauthorized rather than base.handleError.
     */
    fun handleForceUpdateError(error: RetrofitException?, bundle: Bundle?, source: String?) = base.handleUnauthorized(error, bundle, source)

    override fun isSocketEnabled(): Boolean = base.isSocketEnabled()

    override fun getOrgDetails(decrypt: Boolean) = base.getOrgDetails(decrypt)

    override fun isTutor(): Boolean = base.isTutor()

    override fun isStudent(): Boolean = base.isStudent()

    override fun isParent(): Boolean = base.isParent()

    // home: what the login landing screen asks of its view model
    /** Set by an app link that starts the chat-with-tutor flow. */
    var isSetupChatWithTutorFlow: Boolean = false

    /**
     * A null or empty stored access token counts as no token.
     */
    fun checkIfTokenExist(): Boolean = !dataManager.getAccessToken().isNullOrEmpty()

    /**
     * The checkIf methods are aliases for the role checks that base answers.
     */
    fun checkIfStudent(): Boolean = isStudent()

    fun checkIfParent(): Boolean = isParent()

    fun checkIfTutor(): Boolean = isTutor()

    fun saveVersionCode(versionCode: Int) = dataManager.saveVersionCode(versionCode)

    /**
     * Reports isSetupChatWithTutorFlow; this class never sets that flag itself, so it stays false
     * until a caller sets it.
     */
    fun isChatWithTutorEnabled(): Boolean = isSetupChatWithTutorFlow

    /** Coins (credits) are on for the org when it has a wallet. */
    fun isBalCoinsEnabled(): Boolean = getOrganizationDetails()?.isWalletEnabled == AppConstants.YesNo.YES.value

    /**
     * Forwards every argument unchanged to base.logEvent.
     */
    fun fireUserLoginEvent(eventId: Int?, value: String?, screenName: String?, action: String?, label: String?) =
        base.logEvent(eventId, value, screenName, action, label)

    /** Starts a guest session; the result comes as the register-verify answer. */
    fun guestLogin(orgId: Int) {
        // Reports on registerVerifyLiveData, the same holder fetchUserForOrg uses.
        registerVerifyLiveData.value = Resource.loading()
        // Sends only the org id and device fingerprint; unlike buildRegisterRequest it carries no
        // guestToken.
        val body = JsonObject().apply {
            addProperty("orgId", orgId)
            addProperty("fingerprintId", ValmeraApplication.getFingerprintId())
        }
        compositeDisposable.add(
            dataManager.guestLogin(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    response.data?.let {
                        // Profile, tokens and guest id are all stored, then
                        // base.logoutOrSync(true, false) runs, all before success is posted.
                        storeUserProfile(it)
                        storeUserSession(it)
                        storeGuestSession(it)
                        base.logoutOrSync(true, false)
                        registerVerifyLiveData.value = Resource.success(response)
                    } ?: run {
                        // A response without data gets the same generic error as a failed call.
                        registerVerifyLiveData.value = Resource.error(Error(ValmeraApplication.getInstance().getString(R.string.error_occured)))
                    }
                }, {
                    registerVerifyLiveData.value = Resource.error(Error(ValmeraApplication.getInstance().getString(R.string.error_occured)))
                    // The error state is posted before handleError; non-Retrofit throwables reach
                    // it as null.
                    handleError(it as? RetrofitException, null, null)
                })
        )
    }

    companion object
}
