/*
 * Top-level peer challenge payload whose single field is the nullable scoreboardSummary.
 */
package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

class PeerChallengeModel {

    @SerializedName("scoreboardSummary")
    var scoreboardSummary: ScoreBoardSummary? = null
}
