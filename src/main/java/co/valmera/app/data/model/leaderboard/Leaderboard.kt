/*
 * Holds one leaderboard entry that Gson fills from JSON keys of the same names; every field is
 * mutable, so it can be reassigned after parsing.
 */
package co.valmera.app.data.model.leaderboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Leaderboard {
    @SerializedName("accuracy")
    @Expose
    var accuracy: Float? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null

    /**
     * maxMarks is a Double while scoredMarks is a Float, so any arithmetic that mixes the two
     * widens scoredMarks to Double.
     */
    @SerializedName("maxMarks")
    @Expose
    var maxMarks: Double? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("scoredMarks")
    @Expose
    var scoredMarks: Float? = null

    /**
     * rank, studentId and batchId start at -1 rather than null, and keep -1 when the response
     * omits that key.
     */
    @SerializedName("rank")
    @Expose
    var rank: Int = -1

    @SerializedName("studentId")
    @Expose
    var studentId: Int = -1

    @SerializedName("batchId")
    @Expose
    var batchId: Int = -1
}
