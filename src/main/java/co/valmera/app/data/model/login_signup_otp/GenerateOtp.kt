/*
 * Gson wrapper whose "data" object carries the OTP generation result and stays null when absent.
 */
package co.valmera.app.data.model.login_signup_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GenerateOtp(
    @Expose
    @SerializedName("data")
    val data: GenerateOtpResponse? = null
)
