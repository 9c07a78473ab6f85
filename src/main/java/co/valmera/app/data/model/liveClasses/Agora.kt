/*
 * Immutable live-class settings read from JSON keys of the same names: identifiers such as appId,
 * channelName and chatId, together with camera and screen-share profile strings and several
 * integer settings.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so building one directly needs every value.
 */
data class Agora(
    @SerializedName("agoraId")
    val agoraId: String,
    @SerializedName("appId")
    val appId: String,
    @SerializedName("cameraProfile")
    val cameraProfile: String,
    @SerializedName("cameraProfileMobile")
    val cameraProfileMobile: String,
    @SerializedName("channelName")
    val channelName: String,
    @SerializedName("chatId")
    val chatId: String,
    @SerializedName("liveVersion")
    val liveVersion: Int,
    @SerializedName("lowQuality")
    val lowQuality: Int,
    @SerializedName("orientationMode")
    val orientationMode: Int,
    @SerializedName("screenShareProfile")
    val screenShareProfile: String,
    @SerializedName("showAspectRatio")
    val showAspectRatio: Int,
    @SerializedName("showFaceDetection")
    val showFaceDetection: Int
)
