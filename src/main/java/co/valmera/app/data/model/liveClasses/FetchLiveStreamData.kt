/*
 * Holds live-stream cost and credit fields; Gson can use its no-arg constructor, so keys missing
 * from the JSON keep these defaults.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FetchLiveStreamData {

    @SerializedName("perLiveCost")
    @Expose
    var perLiveCost: Float? = -1f

    @SerializedName("negativeCredits")
    @Expose
    var negativeCredits: Long? = -1

    @SerializedName("minimumLive")
    @Expose
    var minimumLive: Int? = -1

    @SerializedName("text")
    @Expose
    var text: String? = ""

    @SerializedName("tax")
    @Expose
    var tax: Float? = -1f

    @SerializedName("durationLeft")
    @Expose
    var durationLeft: String? = ""

    @SerializedName("iconUrl")
    var iconUrl: String? = null
}
