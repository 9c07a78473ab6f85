/*
 * Builds one scoreboard card from background URL, heading and heading color strings, plus nested
 * InfoCard, CTACard and FooterCard objects.
 */
package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

class ScoreBoardCard {
    @SerializedName("backgroundUrl")
    var backgroundUrl: String? = null

    @SerializedName("heading")
    var heading: String? = null

    @SerializedName("headingColor")
    var headingColor: String? = null

    @SerializedName("info")
    var info: InfoCard? = null

    @SerializedName("cta")
    var cta: CTACard? = null

    @SerializedName("footer")
    var footer: FooterCard? = null

    /**
     * A second InfoCard, read from key "info2" and kept apart from info; it is null when that key
     * is absent.
     */
    @SerializedName("info2")
    var info2: InfoCard? = null
}
