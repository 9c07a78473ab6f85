/*
 * Describes one course content activity record exchanged as JSON: which course and content it
 * concerns, playback duration and view counts against their maximums, last seek position, URL,
 * course expiry and subscriber. In a Kotlin constructor call, omitted numeric fields take -1,
 * omitted strings take an empty string, subscriberId takes null and activityType takes "view" and
 * can never be null.
 */
package co.valmera.app.data.model.offline

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * maxDuration and courseExpiryTime have no default, so every constructor call must pass them, even
 * if only as null.
 */
class ResData (@SerializedName("courseId")
               @Expose
               var courseId: Int? = -1,

               @SerializedName("contentId")
               @Expose
               var contentId: String? = "",

               @SerializedName("contentType")
               @Expose
               var contentType: Int?=-1,

               @SerializedName("duration")
               @Expose
               var duration: Long?=-1,

               @SerializedName("maxDuration")
               @Expose
               var maxDuration: Long?,

               @SerializedName("viewCount")
               @Expose
               var viewCount: Int?=-1,

               @SerializedName("maxCount")
               @Expose
               var maxCount: Int?=-1,

               @SerializedName("lastSeek")
               @Expose
               var lastSeek: Long?=-1,

               @SerializedName("url")
               @Expose
               var url: String?="",

               @SerializedName("activityType")
               @Expose
               var activityType: String="view",

               @SerializedName("courseExpiryTime")
               @Expose
               var courseExpiryTime: Long? ,

               @SerializedName("courseName")
               @Expose
               var courseName: String? = "",

               @SerializedName("originalCourseId")
               @Expose
               var originalCourseId: Int? = -1,

               @SerializedName("subscriberId")
               @Expose
               var subscriberId: Int?= null) {

    // Declared in the body rather than the constructor, so it can only be set after construction;
    // it starts at -1.
    @SerializedName("toRemove")
    @Expose
    var toRemove:Int=-1
}
