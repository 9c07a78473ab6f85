/*
 * Gson-bound record for one content entry, where each property mirrors a JSON key. A key missing
 * from the payload leaves the Kotlin initializer in place, so -1, 0 and YesNo defaults act as "not
 * sent" markers. Integer flags use YesNo values rather than booleans. Implementing Serializable
 * lets an instance go through Java serialization, but Label and the nested resource counter must
 * be serializable too for that to work.
 */
package co.valmera.app.data.model.videostore.content

import co.valmera.app.data.model.videostore.course.Label

import java.io.Serializable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants.YesNo

class ContentBaseModel : Serializable {

    @SerializedName("actionType")
    var actionType: String? = null

    @SerializedName("cmsAccessToken")
    var cmsAccessToken: String? = null

    @SerializedName("id")
    var id: Int = -1

    @SerializedName("contentHashId")
    var contentHashId: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    /**
     * The JSON key is contentType, but Kotlin code reads it as type, so searching callers for
     * contentType will miss it.
     */
    @SerializedName("contentType")
    var type: Int = -1

    @SerializedName("format")
    var format: String? = null

    @SerializedName("isOwn")
    var isOwn: Int = -1

    @SerializedName("isPreview")
    var isPreview: Int = -1

    @SerializedName("url")
    var url: String? = null

    /**
     * Gson matches keys case-sensitively, so URL and url fill two separate properties, and a
     * payload may send either or both.
     */
    @SerializedName("URL")
    var testUrl: String? = null

    /**
     * Defaults to locked, so a payload without isLocked leaves the item locked rather than open.
     */
    @SerializedName("isLocked")
    var locked: Int = YesNo.YES.value

    @SerializedName("orderData")
    var orderData: Int = -1

    @SerializedName("thumbnailUrl")
    var thumbnailUrl: String? = null

    /**
     * Filled from either emblem or emblem1; if both appear, Gson keeps whichever it reads last.
     */
    @SerializedName(value = "emblem", alternate = arrayOf("emblem1"))
    var emblem: Label? = null

    @SerializedName("courseId")
    var courseId: Int = -1

    @SerializedName("emblem2")
    var emblem2: Label? = null

    @SerializedName("emblem3")
    var emblem3: Label? = null

    @SerializedName("emblemTrial")
    var emblemTrial: Label? = null

    @SerializedName("resources")
    var contentFolderResourceModel: ContentFolderResourceModel? = null

    @SerializedName("tag")
    var tag: Label? = null

    @SerializedName("courseName")
    var courseName: String? = null

    @SerializedName("createdByText")
    var createdByText: String? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("isDeletable")
    var isDeletable: Int = -1

    @SerializedName("isEditable")
    var isEditable: Int = -1

    @SerializedName("createdAt")
    var createdAt: String? = null

    @SerializedName("videoType")
    var videoType: String? = null

    @SerializedName("durationInMiliSecond")
    var durationInMiliSecond: Long = -1

    /**
     * Nullable with a -1 default, so a missing key keeps -1 while an explicit JSON null stores
     * null, and readers must handle both.
     */
    @SerializedName("courseLiveVideos")
    var courseLiveVideos: Int? = -1

    @SerializedName("videoCountAvailable")
    var videoCountAvailable: Int? = -1

    @SerializedName("videoMaxCount")
    var videoMaxCount : Int? = -1

    @SerializedName("videoDurationAvailable")
    var videoDurationAvailable: Long? = -1L

    @SerializedName("videoMaxDuration")
    var videoMaxDuration : Long? = -1L

    @SerializedName("isNewService")
    var isNewService: Int = 0

    @SerializedName("vidKey")
    var vidKey: String? = null

    @SerializedName("isSamplingEnabled")
    var isSamplingEnabled: Int = -1

    @SerializedName("samplingDuration")
    var samplingDuration: Long = -1

    /**
     * Bound to the isNative key and defaults to NO when that key is absent.
     */
    @SerializedName("isNative")
    var isTestNative: Int = YesNo.NO.value

    @SerializedName("testId")
    var testId: String? = null

    @SerializedName("typeOfTest")
    var typeOfTest: Int = -1

    @SerializedName("isLockedForStudent")
    var isLockedForStudent: Int = -1

    /**
     * Has no annotation, so Gson still binds it to the key status by its field name.
     */
    var status: Int? = -1

    @SerializedName("isDownloadable")
    var isDownloadable: Int? = 0

    @SerializedName("totalAttempts")
    var totalAttempts: Int = 0

    @SerializedName("numberOfAttemptsRemaining")
    var numberOfAttemptsRemaining: Int = 0

    /**
     * Null, not -1, marks that no seek position was sent.
     */
    @SerializedName("lastSeek")
    var lastSeek: Long? = null

    @SerializedName("videoTab")
    var videoTab: String? = null

    @SerializedName("scoredMarks")
    var scoredMarks: Float? = null

    @SerializedName("maxMarks")
    var maxMarks: Float? = null

    @SerializedName("sourceType")
    var sourceType: Int? = -1

    @SerializedName("isAgora")
    var isAgora: Int? = -1

    @SerializedName("securedDownloads")
    var securedDownloads: Int? = -1

    @SerializedName("watermarkUrl")
    var watermarkUrl: String? = null

    @SerializedName("host")
    var host: Int = YesNo.NO.value

    @SerializedName("isGlobalCourse")
    var isGlobalCourse: Int = YesNo.NO.value

    @SerializedName("contentCourseId")
    var contentCourseId: Int = -1

    @SerializedName("isAllowOutSideAppPdfDownload")
    var isAllowOutSideAppPdfDownload: Int = YesNo.NO.value

    // YesNo, whether the downloaded document was kept encrypted
    @SerializedName("pdfEncrypted")
    var pdfEncrypted: Int? = null

    @SerializedName("originalCourseId")
    var originalCourseId: Int = -1

    @SerializedName("solutionUrl")
    var solutionUrl: String? = null

    @SerializedName("videoCountColor")
    var videoCountColor: String? = null

    @SerializedName("videoCountKey")
    var videoCountKey: String? = null

    @SerializedName("videoDurationColor")
    var videoDurationColor: String? = null

    @SerializedName("videoDurationKey")
    var videoDurationKey: String? = null

    @SerializedName("scheduledMessage")
    var scheduledMessage: String? = null

    @SerializedName("expiryDate")
    var expiryDate: Long? = null

    @SerializedName("thresholdColor")
    var thresholdColor: String? = null

    @SerializedName("thresholdText")
    var thresholdText: String? = null

    @SerializedName("liveSessionId")
    var liveSessionId: Int = -1

    /**
     * Unannotated and separate from pdfEncrypted above, so Gson binds it to the key
     * isPDFEncrypted; it defaults to NO where pdfEncrypted defaults to null.
     */
    var isPDFEncrypted: Int? = YesNo.NO.value

    @SerializedName("subscriberId")
    var subscriberId : Int? = -1

    class ContentFolderResourceModel : Serializable {
        @Expose
        @SerializedName("videos")
        var videos: Int = 0

        @Expose
        @SerializedName("tests")
        var tests: Int = 0

        @Expose
        @SerializedName("files")
        var files: Int = 0
    }
}
