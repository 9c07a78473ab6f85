/*
 * Holds a button's text, its color string and an attached DeeplinkModel, all nullable and read
 * from matching JSON keys.
 */
package co.valmera.app.data.model.peerchallenge

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

class CTACard {
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("textColor")
    var textColor: String? = null
}
