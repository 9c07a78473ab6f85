/*
 * Holds a conversation's display content as Gson reads it from JSON: header texts and timestamp,
 * image, tutor and name text, time, type, duration, an expiry string and a deeplink. Every
 * property is nullable and starts as null, so any key missing from the payload stays null.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Content {

    @SerializedName("headerText")
    @Expose
    var headerText: String? = null

    @SerializedName("headerTextNew")
    @Expose
    var headerTextNew: String? = null

    @SerializedName("headerTimestamp")
    @Expose
    var headerTimestamp: Long? = null

    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null

    @SerializedName("tutorText")
    @Expose
    var tutorText: String? = null

    @SerializedName("nameText")
    @Expose
    var nameText: String? = null

    @SerializedName("timeStamp")
    @Expose
    var timeStamp: Long? = null
        /**
         * Only Gson can set this, because it writes fields by reflection; Kotlin callers can read
         * it but not assign it.
         */
        private set

    @SerializedName("timeText")
    @Expose
    var timeText: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

    @SerializedName("expiresAt")
    @Expose
    var expiresAt: String? = null
}
