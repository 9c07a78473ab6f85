/*
 * Gson response model whose "data" object carries a batch's tests together with a scoreboard
 * summary, a footer card and a student count. BatchTest is an inner class, so each instance
 * belongs to an outer BatchTestModel.
 */
package co.valmera.app.data.model.tests

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.peerchallenge.FooterCard
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BatchTestModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var batchTests: BatchTest? = null

    inner class BatchTest(
        @Expose
        @SerializedName("tests")
        var tests: List<TestBaseModel> = emptyList(),

        @Expose
        @SerializedName("scoreboardSummary")
        var scoreboardSummary: ScoreBoardSummary? = null,

        @Expose
        @SerializedName("canWinCard")
        var canWinCard: FooterCard? = null,

        @Expose
        @SerializedName("studentCount")
        var studentCount: Int = -1,

        )

    override fun toString(): String {
        return "BatchTestModel(batchTests=$batchTests)"
    }
}
