/*
 * Gson-mapped result payload that pairs the stats of the first and last attempt at one test with
 * peer-challenge cards, result timing, a label and sharing data. Each field is a mutable property
 * with a default, and that default stays in place when the JSON key is missing.
 */
package co.valmera.app.data.model.tests.student

import co.valmera.app.data.model.peerchallenge.FooterCard
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary
import co.valmera.app.ui.common.appSharability.data.AppSharingData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentTestStatsv2 {
    @SerializedName("firstAttempt")
    @Expose
    var firstAttempt: StudentTestStats? = null

    @SerializedName("lastAttempt")
    @Expose
    var lastAttempt: StudentTestStats? = null

    @SerializedName("testId")
    @Expose
    var testId: Int? = -1

    @SerializedName("canWinCard")
    @Expose
    var canWinCard: FooterCard? = null

    @SerializedName("challengesCard")
    @Expose
    var challengesCard: ScoreBoardSummary? = null

    @SerializedName("challengeFriendCTA")
    @Expose
    var challengeFriendCTA: FooterCard? = null

    /**
     * Non-null Int that falls back to -1 when the key is missing.
     */
    @SerializedName("limit")
    @Expose
    var limit: Int = -1

    /**
     * The JSON key is resultVisibilityTime. The value is kept as a raw string and is not parsed
     * here.
     */
    @SerializedName("resultVisibilityTime")
    @Expose
    var resultTime: String? = null

    @SerializedName("resultLabel")
    @Expose
    var resultLabel: String? = null

    @SerializedName("shareabilityData")
    @Expose
    var shareabilityData: AppSharingData? = null
}
