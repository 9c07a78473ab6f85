/*
 * Holds tracking values for one content item, mapped by Gson to the JSON keys named in each
 * @SerializedName. Numeric fields default to -1, name to an empty string and host to
 * AppConstants.YesNo.NO.value.
 */
package co.valmera.app.data.model.videostore.content

import com.google.gson.annotations.SerializedName
import utils.AppConstants

/**
 * Only sourceId, contentId, contentType and host are non-nullable; the other eleven fields accept
 * null. As a data class, all fifteen fields take part in equals, hashCode and copy.
 */
data class ContentTrackingModel(
    @SerializedName("sourceType")
    var sourceType: Int? = -1,

    @SerializedName("sourceId")
    var sourceId: Int = -1,

    @SerializedName("contentId")
    var contentId: Int = -1,

    @SerializedName("contentType")
    var contentType: Int = -1,

    @SerializedName("lastSeek")
    var lastSeek: Long? = -1L,

    @SerializedName("videoDurationAvailable")
    var videoDurationAvailable: Long? = -1L,

    @SerializedName("videoCountAvailable")
    var videoCountAvailable: Int? = -1,

    @SerializedName("samplingDuration")
    var samplingDuration: Long? = -1L,

    @SerializedName("isSamplingEnabled")
    var isSamplingEnabled: Int? = -1,

    @SerializedName("name")
    var name: String? = "",

    @SerializedName("durationInMiliSecond")
    var durationInMiliSecond: Long? = -1L,

    @SerializedName("videoMaxCount")
    var videoMaxCount: Int? = -1,

    @SerializedName("videoMaxDuration")
    var videoMaxDuration: Long? = -1L,

    @SerializedName("host")
    var host: Int = AppConstants.YesNo.NO.value,

    @SerializedName("contentHashId")
    var contentHashId: String? = null
)
