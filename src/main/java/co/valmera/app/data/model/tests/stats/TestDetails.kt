/*
 * Holds one test's details as parsed by Gson: marks, attachment URLs, test and batch ids, question
 * count and online test type. The Int fields start at -1, so a key missing from the JSON leaves
 * -1.
 */
package co.valmera.app.data.model.tests.stats

import co.valmera.app.data.model.notices.history.Attachment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TestDetails {

    @SerializedName("marks")
    @Expose
    var marks: Marks? = null
    @SerializedName("practiceTestUrls")
    @Expose
    var practiceTestUrls: ArrayList<Attachment>? = null
    @SerializedName("testId")
    @Expose
    var testId: Int = -1
    @SerializedName("batchId")
    @Expose
    var batchId: Int = -1
    @SerializedName("numberOfQuestions")
    @Expose
    var numberOfQuestions: Int = -1
    @SerializedName("onlineTestType")
    @Expose
    var onlineTestType: Int = -1

    /**
     * Holds the positive and negative marks as nullable floats; as an inner class, each instance
     * belongs to a TestDetails.
     */
    inner class Marks(@SerializedName("positive") @Expose var positive: Float? = null, @SerializedName("negative") @Expose var negative: Float? = null)
}
