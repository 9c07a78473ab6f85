/*
 * Holds the live-class setup response read from JSON by Gson, with each property tied to its JSON
 * key by @SerializedName.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

/**
 * courseData and isRecordingAvailable have no defaults, so the class has no no-arg constructor and
 * the defaults here apply only when it is built from Kotlin code.
 */
data class FetchLiveData(
    @SerializedName("durationAlloted") var durationAlloted: String? = "",
    @SerializedName("durationLeft") var durationLeft: String? = "",
    @SerializedName("percentage") var percentage: Double? = null,
    @SerializedName("maxStudents") var maxStudents: Int? = 0,
    @SerializedName("rechargeMessage") var rechargeMessage: String = "",
    @SerializedName("liveCardPromo") var liveCardPromo: LiveCardPromo? = null,
    @SerializedName("title") val prefilledTitle: String? = null,
    @SerializedName("courseData") val courseData: Any?,
    @SerializedName("defaultAssignee") val defaultAssignee: AssigneeData? = null,
    @SerializedName("currentUser") val currentUser: AssigneeData? = null,
    @SerializedName("isRecordingAvailable") val isRecordingAvailable: Boolean?,
    @SerializedName("isglobalFolderEnabled") var isglobalFolderEnabled: Int? = -1,
    @SerializedName("isLiveClassShareEnabled") val isLiveClassShareEnabled: Int? = -1,
    @SerializedName("isLiveClassShareable") val isLiveClassShareable: Int? = -1,
    @SerializedName("maxDemoTime") var maxDemoTime: String? = "",
    @SerializedName("demoToggleTag") val demoToggleTag: Int? = -1,
    @SerializedName("maxSessionSpan") val maxSessionSpan: Long? = -1
)
