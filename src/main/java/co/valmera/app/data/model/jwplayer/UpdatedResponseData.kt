/*
 * Gson-mapped progress record for one content item, holding ids, content and activity type, last
 * seek, and duration and count figures.
 */
package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatedResponseData {
    @Expose
    @SerializedName("courseId")
    var courseId: Int = -1

    @Expose
    @SerializedName("contentId")
    val contentId: Int? = -1

    @Expose
    @SerializedName("contentType")
    var contentType: Int = -1

    /**
     * Gson writes fields directly, so the private setter does not stop parsing from filling this.
     */
    @Expose
    @SerializedName("activityType")
    var activityType: String? = null
        private set

    @Expose
    @SerializedName("lastSeek")
    val lastSeek: Long? = -1L

    /**
     * These chained initializers run in the no-arg constructor before Gson fills fields, so they
     * copy defaults, not parsed values; with lastSeek 120 and no maxDuration key, maxDuration
     * stays -1.
     */
    @Expose
    @SerializedName("maxDuration")
    val maxDuration: Long? = lastSeek

    @Expose
    @SerializedName("durationAvailable")
    val durationAvailable: Long? = maxDuration

    /**
     * Likewise starts as contentId's default -1 and keeps it when the JSON lacks maxCount.
     */
    @Expose
    @SerializedName("maxCount")
    val maxCount: Int? = contentId

    @Expose
    @SerializedName("countAvailable")
    val countAvailable: Int? = maxCount
}
