/*
 * Holds the details returned when joining a live session. These are the connection values (meeting
 * URL, room ID, stream key and token) plus flags and settings that turn session features on or
 * off, each read from the JSON key in its annotation.
 */
package co.valmera.app.data.model.hms.responseModel

import co.valmera.app.data.model.hms.MetaDataStateFromDB
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("meetingUrl") @Expose val meetingUrl: String,
    @SerializedName("roomId") @Expose val roomId: String,
    @SerializedName("streamKey") @Expose val streamKey: String,
    @SerializedName("token") @Expose val token: String,
    @SerializedName("hasRecording") @Expose val hasRecording: RecordingModel,
    @SerializedName("allowHandraise") @Expose var allowHandraise: Boolean,
    @SerializedName("hlsUrl") @Expose var hlsUrl: String?,
    @SerializedName("rejoinDelay") @Expose var rejoinDelay: Int,
    @SerializedName("echoCancellation") @Expose var echoCancellation: Boolean,
    @SerializedName("screenMirroring") @Expose var screenMirroring: Boolean,
    @SerializedName("hideStudentCount") @Expose var hideStudentCount: Boolean,
    @SerializedName("zeroLag") @Expose var zeroLag: Boolean,
    @SerializedName("doubleStudentCount") val doubleStudentCount: Boolean,
    @SerializedName("entityType") @Expose var entityType: String,
    @SerializedName("hybridSession") var hybridSession: Boolean,
    @SerializedName("metadata") var metadata: MetaDataStateFromDB?,
    @SerializedName("seekbar") var seekbar: Boolean,
    @SerializedName("dualVideos") var dualVideos: Boolean = false,
    @SerializedName("isStudentSubscribed") var isStudentSubscribed: Boolean = true,
)
