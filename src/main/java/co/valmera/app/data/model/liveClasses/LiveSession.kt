/*
 * Gson model of one live session: channel and ids used to join, eligibility and recharge flags,
 * display and camera settings held as YesNo integers, schedule and entity details, and nested hms,
 * agora and ams blocks. Every field starts with a default, so a key missing from the JSON leaves
 * that default in place: -1 for most numeric ids and flags, empty strings, YesNo values or null.
 * All fields are public vars, so code that receives a parsed session can overwrite them.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveSession {

    /**
     * Stays -1 when the JSON has no liveSessionId; uid and tutorUserId behave the same.
     */
    @SerializedName("liveSessionId")
    @Expose
    var liveSessionId: Int? = -1

    @SerializedName("channelName")
    @Expose
    var channelName: String? = ""

    @SerializedName("agoraId")
    @Expose
    var agoraId: String? = ""

    @SerializedName("chatId")
    @Expose
    var chatId: String? = ""

    @SerializedName("uid")
    @Expose
    var uid: Int? = -1

    @SerializedName("appId")
    @Expose
    var appId: String? = ""

    @SerializedName("isNew")
    @Expose
    var isNew: Boolean? = false

    @SerializedName("isLiveClassEliglible")
    @Expose
    var isLiveClassEliglible: Int? = -1

    @SerializedName("eligibilityText")
    @Expose
    var eligibilityText: String? = ""

    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("tutorName")
    @Expose
    var tutorName: String? = ""

    @SerializedName("tutorUserId")
    @Expose
    var tutorUserId: Int? = -1

    @SerializedName("expectedDuration")
    @Expose
    var expectedDuration: Long? = -1

    @SerializedName("showRechargeButton")
    @Expose
    var showRechargeButton: Int? = -1

    @SerializedName("isHostedOnWeb")
    @Expose
    var isHostedOnWeb : Int? = 0

    /**
     * entityId and type are non-null, so callers can read them without null checks, and they stay
     * -1 when the key is missing.
     */
    @SerializedName("entityId")
    @Expose
    var entityId: Int = -1

    @SerializedName("type")
    @Expose
    var type: Int = -1

    @SerializedName("batchCode")
    @Expose
    var batchCode: String? = null

    /**
     * Set once at construction from isHostedOnWeb's initial value, so it starts at 0; a later
     * isHostedOnWeb value does not change it, and only a "showVideo" key in the JSON does.
     */
    @SerializedName("showVideo")
    @Expose
    var showVideo : Int? = isHostedOnWeb?:0


    /**
     * These flags hold YesNo values: quality, aspect ratio and face detection start at YES, and
     * the two animation flags start at NO.
     */
    @SerializedName("lowQuality")
    @Expose
    var lowQuality : Int = utils.AppConstants.YesNo.YES.value

    @SerializedName("showAspectRatio")
    @Expose
    var showAspectRatio : Int? = utils.AppConstants.YesNo.YES.value

    @SerializedName("showFaceDetection")
    @Expose
    var showFaceDetection : Int? = utils.AppConstants.YesNo.YES.value

    @SerializedName("orientationMode")
    @Expose
    var orientationMode: Int = 0

    @SerializedName("isTextAnimationEnabled")
    @Expose
    var isTextAnimationEnabled: Int = utils.AppConstants.YesNo.NO.value

    @SerializedName("isLogoAnimationEnabled")
    @Expose
    var isLogoAnimationEnabled: Int = utils.AppConstants.YesNo.NO.value

    @SerializedName("cameraProfileMobile")
    @Expose
    var cameraProfileMobile: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("scheduleTime")
    var scheduleTime: String? = null

    @SerializedName("orgId")
    var orgId: Int? = null

    @SerializedName("entityIds")
    var entityIds: List<String>? = null

    @SerializedName("expectedStudents")
    var expectedStudents: Int? = null

    @SerializedName("endTime")
    var endTime: String? = null

    @SerializedName("startTime")
    var startTime: String? = null

    @SerializedName("entityType")
    var entityType: String? = null

    @SerializedName("entityName")
    var entityName: String? = null

    @SerializedName("isScheduled")
    var isScheduled: Boolean? = null

    @SerializedName("sessionId")
    var sessionId: Int? = null

    @SerializedName("isTrial")
    var isTrial : Boolean? = null

    @SerializedName("canAttendFromWeb")
    var canAttendFromWeb: Boolean? = null

    @SerializedName("hms")
    var hms: Hms? = null

    @SerializedName("agora")
    var agora: Agora? = null


    @SerializedName("ams")
    var ams: Ams? = null

    @SerializedName("sessionExpireTime")
    var sessionExpireTime: String? = null

    @SerializedName("stackType")
    var stackType: String? = null

    @SerializedName("deviceDetails")
    var deviceDetails: DeviceDetails? = null

    /**
     * Puts only the ids, channel name, isNew and the two animation flags into the text; the other
     * fields are left out.
     */
    @SerializedName("")
    override fun toString(): String {
        return "LiveSession(liveSessionId=$liveSessionId, channelName=$channelName, agoraId=$agoraId, chatId=$chatId, uid=$uid, isNew=$isNew, isLogoAnimationEnabled=$isLogoAnimationEnabled, isTextAnimationEnabled = $isTextAnimationEnabled)"
    }
}
