/*
 * Pairs a title with the ScoreBoardCard parsed from the JSON key "card".
 */
package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

class ScoreBoardSummary {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("card")
    var scoreboardCard: ScoreBoardCard? = null
}
