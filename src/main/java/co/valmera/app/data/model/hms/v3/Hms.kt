/*
 * Gson model for a live-session setup: room id, token, stream key and playback URLs, plus boolean
 * switches for session features, each read from the JSON key of the same name.
 */
package co.valmera.app.data.model.hms.v3

import com.google.gson.annotations.SerializedName

/**
 * Only meetingUrl is declared nullable, but Gson does not enforce Kotlin null-safety, so a missing
 * key can still leave another field null. The seekbar field is the only var, so it can be changed
 * after parsing.
 */
data class Hms(
    @SerializedName("allowHandraise") val allowHandraise: Boolean,
    @SerializedName("echoCancellation") val echoCancellation: Boolean,
    @SerializedName("entityType") val entityType: String,
    @SerializedName("hasRecording") val hasRecording: Boolean,
    @SerializedName("hideStudentCount") val hideStudentCount: Boolean,
    @SerializedName("meetingUrl") val meetingUrl: String?,
    @SerializedName("rejoinDelay") val rejoinDelay: Int,
    @SerializedName("roomId") val roomId: String,
    @SerializedName("screenMirroring") val screenMirroring: Boolean,
    @SerializedName("streamKey") val streamKey: String,
    @SerializedName("token") val token: String,
    @SerializedName("zeroLag") val zeroLag: Boolean,
    @SerializedName("hlsUrl") val hlsUrl: String,
    @SerializedName("doubleStudentCount") val doubleStudentCount: Boolean,
    @SerializedName("hybridSession") val hybridSession: Boolean,
    @SerializedName("seekbar") var seekbar: Boolean
)
