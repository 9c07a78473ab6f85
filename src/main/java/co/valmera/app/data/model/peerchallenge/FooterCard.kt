/*
 * Footer data for a scoreboard card: text, a text color, left and right icon strings, a
 * DeeplinkModel and a nested HowCardModel.
 */
package co.valmera.app.data.model.peerchallenge

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

class FooterCard {
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    /**
     * Read from the "how" key; when present, each of its three fields falls back to -1 on its own.
     */
    @SerializedName("how")
    var how: HowCardModel? = null

    @SerializedName("leftIcon")
    var leftIcon: String? = null

    @SerializedName("rightIcon")
    var rightIcon: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("textColor")
    var textColor: String? = null
}
