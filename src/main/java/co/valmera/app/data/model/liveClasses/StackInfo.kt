/*
 * Gson model of session settings: identifiers, app id, channel name, camera and screen-share
 * profiles, and expiry time.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

/**
 * agoraId, chatId and sessionExpireTime are typed Any, so Gson keeps whatever JSON type arrives,
 * such as a Double for a number.
 */
data class StackInfo(
    @SerializedName("agoraId")
    val agoraId: Any,
    @SerializedName("appId")
    val appId: String,
    @SerializedName("cameraProfile")
    val cameraProfile: String,
    @SerializedName("cameraProfileMobile")
    val cameraProfileMobile: String,
    @SerializedName("channelName")
    val channelName: String,
    @SerializedName("chatId")
    val chatId: Any,
    @SerializedName("screenShareProfile")
    val screenShareProfile: String,
    @SerializedName("sessionExpireTime")
    val sessionExpireTime: Any
)
