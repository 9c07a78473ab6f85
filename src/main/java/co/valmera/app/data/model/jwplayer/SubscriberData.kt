/*
 * Gson-mapped, Serializable record of a subscriber's activity on one course content item: ids,
 * content and source type, activity type, duration, last seek position and a seek-only flag.
 */
package co.valmera.app.data.model.jwplayer

import java.io.Serializable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A constructor call that omits arguments gets -1 for the ids and types, 0 for duration and
 * lastSeek, an empty activityType and false for isSeekOnly; sourceType and subscriberId are
 * nullable and can also hold null.
 */
class SubscriberData(

    @Expose
    @SerializedName("courseId")
    var courseId: Int = -1,

    @Expose
    @SerializedName("contentId")
    var contentId: Int = -1,

    @Expose
    @SerializedName("contentType")
    var contentType: Int = -1,

    @Expose
    @SerializedName("activityType")
    var activityType: String = "",

    @Expose
    @SerializedName("sourceType")
    var sourceType: Int? = -1,

    @Expose
    @SerializedName("duration")
    var duration: Long = 0,

    @Expose
    @SerializedName("lastSeek")
    var lastSeek: Long = 0,

    @Expose
    @SerializedName("isSeekOnly")
    var isSeekOnly: Boolean = false,

    @Expose
    @SerializedName("subscriberId")
    var subscriberId: Int? = -1

) : Serializable
