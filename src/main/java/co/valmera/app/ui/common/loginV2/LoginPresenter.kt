package co.valmera.app.ui.common.loginV2

// Verifies the OTP the login sheet's OTP step submits and routes by the answer: a signed-in user
// goes to the home of their role, a new one to sign-up, a server message is shown.

import android.content.Intent
import androidx.lifecycle.LiveData
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import com.otpless.dto.OtplessResponse
import com.truecaller.android.sdk.TrueProfile
import common.Status

class LoginPresenter(
    private val activity: BaseActivity,
    private val viewModel: OtpLoginViewModel,
    private val trialClassRequest: String?
) : OtpVerificationFragment.OtpSubmitListener {

    private var observing: LiveData<Resource<LoginState>>? = null

    override fun onOTPSubmit(
        credential: String?,
        otp: String?,
        otpChannel: Int,
        sessionId: Long,
        useCallOtp: Boolean,
        trueProfile: TrueProfile?,
        response: OtplessResponse?
    ) {
        val result = viewModel.verifyOtpAndFetchUser(
            credential ?: "", otp ?: "", otpChannel, sessionId,
            viewModel.getBaseViewModel().appVersionCode, trialClassRequest != null
        )
        if (observing === result) return
        observing = result
        result.observe(activity) { LoginRouter.route(activity, it, viewModel) }
    }
}

/** What a login's answer leads to, shared by the OTP step and the one-tap (Truecaller, WhatsApp) logins. */
object LoginRouter {

    fun route(activity: BaseActivity, resource: Resource<LoginState>?, roles: BaseView) {
        when (resource?.status) {
            Status.LOADING -> activity.showLoading()
            Status.ERROR -> activity.hideLoading()
            Status.SUCCESS -> {
                activity.hideLoading()
                when (val state = resource.data) {
                    is LoginState.AccessTokenState -> openHome(activity, roles)
                    is LoginState.RegistrationState -> openSignUp(activity, state.registrationData)
                    is LoginState.MessageState -> activity.showMessage(state.message)
                    null -> {}
                }
            }
            null -> {}
        }
    }

    /** The home of the signed-in user's role: a student's, a parent's, else the tutor's. */
    fun openHome(activity: BaseActivity, roles: BaseView) {
        val home = when {
            roles.isStudent() -> StudentHomeActivity::class.java
            roles.isParent() -> ParentHomeActivity::class.java
            else -> HomeActivity::class.java
        }
        activity.startActivity(Intent(activity, home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    /** Sign-up with what the login learned: the contact, the user (if the server knows one), the org's rules. */
    fun openSignUp(activity: BaseActivity, data: RegistrationData) {
        val intent = Intent(activity, SignUpActivityV2::class.java).apply {
            putExtra("param_mobile_number_or_email", data.enteredMobileNumberOrEmail ?: "")
            putExtra("param_details", data.user ?: UserBaseModel())
            putExtra("param_country_code", data.countryCode ?: "")
            data.trueCallerProfile?.let { putExtra("param_truecaller_profile", it) }
            data.otp?.let { putExtra("param_otp_token", it) }
            data.sessionId?.let { putExtra("param_session_id", it) }
            putExtra("param_login_type", data.logInType)
            putExtra("param_is_mobile_verification_required", data.isMobileVerificationRequired)
            putExtra("param_is_retry_via_call_enabled", data.isRetryViaCall)
            data.countryResponse?.let { putParcelableArrayListExtra("param_country", it) }
            putExtra("param_startedby_guest", data.isStartedByGuest)
            putExtra("param_is_email_required", data.isEmailRequired)
            putExtra("param_parent_login_available", data.isParentLogin)
            data.saveUserInfoType?.let { putExtra("param_sign_up_info_type", it) }
            data.isSecondaryVisible?.let { putExtra("param_is_secondary_visible", it) }
            data.whatsappId?.let { putExtra("param_whatsapp_id", it) }
        }
        activity.startActivity(intent)
    }
}
