/*
 * Carries the session id, device id and manual-OTP flag returned when an OTP is generated.
 */
package co.valmera.app.data.model.login_signup_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

data class GenerateOtpResponse(
    @Expose
    @SerializedName("sessionId")
    val sessionId: Long = 0,
    @Expose
    @SerializedName("deviceId")
    val deviceId: Long = 0,
    @Expose
    @SerializedName("isManualOtp")
    val isManualOtp: Int = AppConstants.YesNo.INVALID.value
)
