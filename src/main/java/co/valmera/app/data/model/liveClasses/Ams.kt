/*
 * Immutable streaming settings read from JSON: a bitrate, server and stream URLs, and two booleans
 * for logo and text animation.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class Ams(
    @SerializedName("bitrate")
    val bitrate: Int,
    @SerializedName("isLogoAnimationEnabled")
    val isLogoAnimationEnabled: Boolean,
    @SerializedName("isTextAnimationEnabled")
    val isTextAnimationEnabled: Boolean,
    @SerializedName("serverUrl")
    val serverUrl: String,
    @SerializedName("streamUrl")
    val streamUrl: String
)
