/*
 * Gson model for watermark settings: the user's name and phone, plus flags that turn logo and text
 * animation on or off.
 */
package co.valmera.app.data.model.hms.v3

import com.google.gson.annotations.SerializedName

data class LiveWatermark(
    @SerializedName("isLogoAnimationEnabled") val isLogoAnimationEnabled: Boolean,
    @SerializedName("isTextAnimationEnabled") val isTextAnimationEnabled: Boolean,
    @SerializedName("userName") val userName: String,
    @SerializedName("userPhone") val userPhone: String
)
