package signupflow

// The sign-up screen's view model: registers the user with the name, contact and role they gave
// (and the OTP that verified the contact), keeps the session it answers with, and tells the screen
// where to go next.

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.truecaller.android.sdk.TrueProfile
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import utils.ViewUtils
import javax.inject.Inject

class SignUpViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel
) : ViewModel(base) {

    /** The session the screen reads: settings, the pending deeplink, who signed up. */
    inner class Session {
        fun getOrgSettings(): OrgSettingsResponse? = dataManager.getOrgSettings()

        fun deeplinkUrl(): String? = dataManager.getPendingDeeplink()

        fun userId(): String = dataManager.getUserId().toString()

        fun orgId(): String = dataManager.getOrgId().toString()

        fun userRole(): String = dataManager.getUserType().toString()
    }

    val session = Session()

    private val disposables = CompositeDisposable()
    private val state = MutableLiveData<Resource<SignupAction>>()

    val uiState: LiveData<Resource<SignupAction>> get() = state

    fun isValidEmailAddress(email: String): Boolean = ViewUtils.isValidEmail(email)

    fun signUp(
        type: Int,
        name: String,
        countryCode: String,
        mobile: String,
        email: String,
        otpToken: String,
        sessionId: Long,
        trueProfile: TrueProfile?,
        whatsappId: String?,
        loginType: Int
    ) {
        state.value = Resource.loading()
        val body = JsonObject().apply {
            addProperty("type", type)
            addProperty("name", name)
            add("contact", JsonObject().apply {
                addProperty("countryExt", countryCode)
                addProperty("mobile", mobile)
                addProperty("email", email)
            })
            if (otpToken.isNotEmpty()) {
                addProperty("otp", otpToken)
                addProperty("sessionId", sessionId)
                // 0: the OTP came by SMS (mobile login), else by email.
                addProperty(if (loginType == 0) "viaSms" else "viaEmail", AppConstants.YesNo.YES.value)
            }
            add("trueCallerProfile", Gson().toJsonTree(trueProfile))
            addProperty("whatsappId", whatsappId)
            addProperty("orgId", base.appVersionCode)
            addProperty("fingerprintId", ValmeraApplication.getFingerprintId())
            dataManager.getGuestToken()?.let { addProperty("guestToken", it) }
        }
        disposables.add(
            dataManager.registerUser(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    val data = response.data
                    if (data?.token.isNullOrEmpty()) {
                        // No session: the contact has to be verified first.
                        state.value = Resource.success(SignupAction.OPEN_OTP)
                    } else {
                        base.storeUserDetails(data)
                        base.storeTokens(data)
                        when (data?.user?.type) {
                            AppConstants.UserType.TUTOR.value -> base.handleTutorLogin(data)
                            AppConstants.UserType.PARENT.value -> base.handleParentLogin(data)
                            else -> base.handleStudentLogin(data)
                        }
                        state.value = Resource.success(SignupAction.OPEN_HOME)
                    }
                }, {
                    state.value = Resource.error(Error(it.message, it))
                    base.handleError(it as? RetrofitException)
                })
        )
    }

    /** A student or parent who just signed up (not a tutor) starts at the learner's home. */
    fun isNewUser(): Boolean = !base.isTutor()

    /** Without a session the user has to log in. */
    fun shouldShowLogin(): Boolean = !dataManager.isSessionValid()

    fun trackEvent(eventId: Int?, value: String?, screenName: String?, action: String?, label: String?) =
        base.logEvent(eventId, value, screenName, action, label)

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
