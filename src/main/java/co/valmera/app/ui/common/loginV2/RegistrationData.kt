/*
 * Bundles what login or signup gathers: the typed mobile number or email, OTP, session id, Int
 * flags, an optional Truecaller profile, a country list and a user model. @Keep protects it from
 * being renamed or removed by code shrinking.
 */
package co.valmera.app.ui.common.loginV2

import androidx.annotation.Keep
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.signups.CountryResponse
import com.truecaller.android.sdk.TrueProfile

@Keep
data class RegistrationData(
    var enteredMobileNumberOrEmail: String? = null,
    val otp: String? = null,
    val sessionId: Long? = null,
    val isEmailRequired: Int,
    val isParentLogin: Int,
    val logInType: Int,
    val isRetryViaCall: Int,
    val isMobileVerificationRequired: Int,
    val isStartedByGuest: Int,
    val trueCallerProfile: TrueProfile? = null,
    var countryResponse: ArrayList<CountryResponse>? = arrayListOf(),
    var user: UserBaseModel? = UserBaseModel(),
    val countryCode: String? = null,
    val saveUserInfoType: Int? = null,
    val isSecondaryVisible: Int? = null,
    val whatsappId: String? = null,
)
