/*
 * Holds one session's details as parsed from JSON by Gson, each property bound through
 * @SerializedName to the key of the same name. Nested objects map to DeviceDetails, Hms and
 * LiveWatermark. The start, end and schedule times, agora and ams are typed Any, so they keep
 * whatever JSON shape arrives: a number, a string, a map or a list.
 */
package co.valmera.app.data.model.hms.v3

import co.valmera.app.data.model.hms.MetaDataStateFromDB
import com.google.gson.annotations.SerializedName

/**
 * Only metadata, dualVideos and isStudentSubscribed are var, so these three can be changed after
 * parsing. Metadata is nullable, and the last two default to false and true when Kotlin code
 * builds the object without passing them.
 */
data class StackData(
    @SerializedName("agora")
    val agora: Any,
    @SerializedName("ams")
    val ams: Any,
    @SerializedName("batchCode")
    val batchCode: String,
    @SerializedName("canAttendFromWeb")
    val canAttendFromWeb: Boolean,
    @SerializedName("deviceDetails")
    val deviceDetails: DeviceDetails,
    @SerializedName("endTime")
    val endTime: Any,
    @SerializedName("entityIds")
    val entityIds: List<String>,
    @SerializedName("entityName")
    val entityName: String,
    @SerializedName("entityType")
    val entityType: String,
    @SerializedName("expectedDuration")
    val expectedDuration: Int,
    @SerializedName("expectedStudents")
    val expectedStudents: Int,
    @SerializedName("hms")
    val hms: Hms,
    @SerializedName("isScheduled")
    val isScheduled: Boolean,
    @SerializedName("isTrial")
    val isTrial: Boolean,
    @SerializedName("liveWatermark")
    val liveWatermark: LiveWatermark,
    @SerializedName("orgId")
    val orgId: Int,
    @SerializedName("scheduleTime")
    val scheduleTime: Any,
    @SerializedName("sessionExpireTime")
    val sessionExpireTime: String,
    @SerializedName("sessionId")
    val sessionId: Int,
    @SerializedName("stackType")
    val stackType: String,
    @SerializedName("startTime")
    val startTime: Any,
    @SerializedName("status")
    val status: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("metadata")
    var metadata: MetaDataStateFromDB?,
    @SerializedName("tutorName")
    val tutorName: String,
    @SerializedName("tutorUserId")
    val tutorUserId: Int,
    @SerializedName("dualVideos")
    var dualVideos: Boolean = false,
    @SerializedName("isStudentSubscribed")
    var isStudentSubscribed: Boolean? = true
)
