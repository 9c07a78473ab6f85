/*
 * Holds a live session as Gson parses it from JSON: each field is bound to the key named in its
 * SerializedName annotation, and the object is exposed through the SessionResponse supertype.
 * Every property has a default value, so the class has a no-argument constructor, and a key
 * missing from the payload leaves that default in place. Nullable numbers default to -1 and text
 * defaults to an empty string, so a missing key can be told apart from a real 0. Gson also writes
 * the val fields, through reflection.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.antmedia.createSessionRM.LivePurchasePopupModel
import co.valmera.app.data.model.antmedia.createSessionRM.SocialLinksWebsite
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class LiveSessionResponse : SessionResponse {
    @SerializedName("title")
    var title: String? = ""

    /**
     * This Boolean flag sits beside the Int isSchedule field further down. The two keys are read
     * independently, and neither is derived from the other.
     */
    @SerializedName("isScheduled")
    val isScheduled: Boolean = false

    @SerializedName("isTrial")
    val isTrial: Boolean = false

    /**
     * A missing key leaves 0 here, unlike isLogoAnimation, which defaults to -1.
     */
    @SerializedName("isTextAnimation")
    val isTextAnimation: Int = 0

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

    @SerializedName("popUpData")
    val popUpData: LivePurchasePopupModel? = null

    @SerializedName("sendSms")
    val sendSms: Boolean = false

    @SerializedName("stackInfo")
    val stackInfo: StackInfo? = null

    @SerializedName("socialLinksWebsite")
    val socialLinksWebsite: SocialLinksWebsite? = null

    @SerializedName("courses")
    val courses: ArrayList<Course>? = null

    /**
     * Unlike most fields, the group from here down to entityId is var, so it can be reassigned on
     * an object that has already been parsed.
     */
    @SerializedName("expectedStudents")
    var expectedStudents: Int? = -1

    /**
     * The literal -1 becomes a Long here because the declared type is Long?.
     */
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
     * This key is read as an Int here, whereas LiveSessionV3Response reads the same key as a
     * String.
     */
    @SerializedName("type")
    var type: Int? = -1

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

    /**
     * Duration arrives as a String here, while expectedDuration is a Long.
     */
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

    @SerializedName("isLogoAnimation")
    val isLogoAnimation: Int = -1

    @SerializedName("remainingTime")
    val remainingTime: Long? = -1

    @SerializedName("promotedCourseId")
    val promotedCourseId: Int? = -1

    @SerializedName("baseCourseId")
    val baseCourseId: Int? = -1

    /**
     * This String is non-nullable with an empty default, so a missing key leaves an empty string
     * rather than null, and checks on it need an emptiness test, not a null test.
     */
    @SerializedName("tutorLogo")
    val tutorLogo: String = ""

    @SerializedName("appLogo")
    val appLogo: String = ""
}
