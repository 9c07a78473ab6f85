/*
 * A heading, a subheading and an icon string, used twice in ScoreBoardCard as info and info2.
 */
package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

class InfoCard {
    @SerializedName("heading")
    var heading: String? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("subHeading")
    var subHeading: String? = null
}
