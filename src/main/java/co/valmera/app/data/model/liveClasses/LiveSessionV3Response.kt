/*
 * Holds the V3 shape of a live session as Gson reads it, with each field keyed by its
 * SerializedName and exposed through SessionResponse, like LiveSessionResponse. Most fields match
 * that class, but type is a String here. This class adds folder, sharing, demo and expected-end
 * fields and drops the popup, social-link, logo and remaining-time ones. Every property has a
 * default, so a key absent from the JSON keeps -1 for numbers, an empty string for text and null
 * for nested objects.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.antmedia.getExistingSession.ParentFolderDetails
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class LiveSessionV3Response : SessionResponse {
    @SerializedName("title")
    var title: String? = ""

    @SerializedName("isScheduled")
    val isScheduled: Boolean = false

    @SerializedName("isTrial")
    val isTrial: Boolean = false

    @SerializedName("isActive")
    val isActive: Boolean = false

    @SerializedName("showStudentCount")
    val showStudentCount: Boolean = false

    @SerializedName("showRecordingOnWeb")
    val showRecordingOnWeb: Boolean = false

    @SerializedName("storeView")
    val storeView: StoreView? = null

    @SerializedName("canAttendFromWeb")
    val canAttendFromWeb: Boolean = false

    @SerializedName("deviceDetails")
    val deviceDetails: DeviceDetails? = null

    @SerializedName("entityIds")
    val entityIds: List<String>? = null

    @SerializedName("currentUser")
    val currentUser: AssigneeData? = null

    @SerializedName("defaultAssignee")
    val defaultAssignee: AssigneeData? = null

    @SerializedName("sendSms")
    val sendSms: Boolean = false

    @SerializedName("stackInfo")
    val stackInfo: StackInfo? = null

    @SerializedName("courses")
    val courses: ArrayList<Course>? = null

    /**
     * Nested folder data that LiveSessionResponse does not carry; it is null when the key is
     * absent.
     */
    @SerializedName("parentFolderDetails")
    val parentFolderDetails: ParentFolderDetails?= null

    @SerializedName("expectedStudents")
    var expectedStudents: Int? = -1

    @SerializedName("expectedDuration")
    var expectedDuration: Long? = -1

    @SerializedName("scheduleTime")
    var scheduleTime: String? = ""

    @SerializedName("isWeb")
    var isWeb: Int? = -1

    @SerializedName("showVideoOnWeb")
    var showVideoOnWeb: Int? = -1

    @SerializedName("isSchedule")
    var isSchedule: Int? = -1

    /**
     * This key is a String here, whereas LiveSessionResponse maps it to an Int; when absent it
     * reads as an empty string rather than -1.
     */
    @SerializedName("type")
    var type: String? = ""

    @SerializedName("entityId")
    var entityId: Int? = -1

    @SerializedName("__v")
    val __v: Int? = -1

    @SerializedName("_id")
    val _id: String? = ""

    @SerializedName("attendancePercentage")
    val attendancePercentage: Int? = -1

    @SerializedName("attendeesCount")
    val attendeesCount: Int? = -1

    @SerializedName("batchCode")
    val batchCode: String? = ""

    @SerializedName("createdAt")
    val createdAt: String? = ""

    @SerializedName("creditsConsumed")
    val creditsConsumed: Int? = -1

    @SerializedName("deletedAt")
    val deletedAt: String? = ""

    @SerializedName("deletedBy")
    val deletedBy: String? = ""

    @SerializedName("duration")
    val duration: String? = ""

    @SerializedName("endTime")
    val endTime: String? = ""

    @SerializedName("entityType")
    val entityType: String? = ""

    @SerializedName("isExpiredByCron")
    val isExpiredByCron: Int? = -1

    @SerializedName("orgId")
    val orgId: Int? = -1

    @SerializedName("sessionExpireTime")
    val sessionExpireTime: String? = ""

    @SerializedName("sessionId")
    val sessionId: Int? = -1

    @SerializedName("stackType")
    val stackType: String? = ""

    @SerializedName("startTime")
    val startTime: String? = ""

    @SerializedName("status")
    val status: String? = ""

    @SerializedName("tutorLeftAt")
    val tutorLeftAt: String? = ""

    @SerializedName("tutorUserId")
    val tutorUserId: Int? = -1

    @SerializedName("updatedAt")
    val updatedAt: String? = ""

    @SerializedName("wlSessionId")
    val wlSessionId: Int? = -1

    /**
     * The key is spelled with a lower-case g. The annotation string, not the property name, is
     * what must equal the JSON key.
     */
    @SerializedName("isglobalFolderEnabled")
    val isglobalFolderEnabled: Int? = -1

    @SerializedName("isLiveClassShareEnabled")
    val isLiveClassShareEnabled : Int?= -1

    /**
     * This String is non-nullable, so an absent key leaves an empty string rather than null; the
     * value is kept as text and not parsed into a number.
     */
    @SerializedName("maxDemoTime")
    val maxDemoTime: String = ""

    @SerializedName("demoToggleTag")
    val demoToggleTag: Int?= -1

    @SerializedName("promotedCourseId")
    val promotedCourseId: Int?= -1

    /**
     * This field is a var, so it can be reassigned after parsing, unlike the other time fields
     * such as startTime and endTime.
     */
    @SerializedName("expectedEndTime")
    var expectedEndTime: String?= ""

    /**
     * Typed Long like expectedDuration; -1 remains when the key is missing.
     */
    @SerializedName("maxSessionSpan")
    val maxSessionSpan: Long? = -1
}
