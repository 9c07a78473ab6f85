/*
 * Guest form of UserLoginDetails that holds only a guest id, serialized under GUEST_ID_KEY.
 */
package co.valmera.app.data.model.login_signup_otp

import com.google.gson.annotations.SerializedName

data class GuestLoginDetails(
    @SerializedName(GUEST_ID_KEY)
    val guestId: Int = 0,
) : UserLoginDetails() {
    companion object {
        const val GUEST_ID_KEY = "guestId"
    }
}
