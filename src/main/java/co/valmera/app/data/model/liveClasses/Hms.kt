/*
 * Holds the meeting link, room id, stream link, recording flag and token that Gson reads from one
 * JSON object.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class Hms(
    @SerializedName("hasRecording")
    val hasRecording: Boolean,
    @SerializedName("meetingUrl")
    val meetingUrl: String,
    @SerializedName("roomId")
    val roomId: String,
    @SerializedName("streamUrl")
    val streamUrl: String,
    @SerializedName("token")
    val token: String
)
