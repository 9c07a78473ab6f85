package co.valmera.app.ui.common.loginV2

// The login landing screen's one-tap logins: a Truecaller profile or a WhatsApp (OTPless) answer is
// checked against the org's users, and the answer routed as an OTP login's is.

import androidx.lifecycle.LiveData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import com.otpless.dto.OtplessResponse
import com.truecaller.android.sdk.TrueProfile
import utils.AppConstants
import whatsapp.WhatsAppInfo

class OtpSubmitHandler(
    private val activity: BaseActivity,
    private val trialClassRequest: String?,
    private val viewModel: LoginViewModel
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
        // The WhatsApp answer names the user's WhatsApp id; a Truecaller login has none.
        val whatsAppInfo = response?.data?.optString("userId")?.takeIf { it.isNotEmpty() }?.let { WhatsAppInfo(it) }
        if (trueProfile == null && whatsAppInfo == null) return
        viewModel.setFromTrueCallerFlag(trueProfile != null)
        val result = viewModel.checkUserLogin(
            AppConstants.UserType.STUDENT.value, viewModel.base.appVersionCode, trueProfile, whatsAppInfo
        )
        if (observing === result) return
        observing = result
        result.observe(activity) { LoginRouter.route(activity, it, viewModel) }
    }
}
