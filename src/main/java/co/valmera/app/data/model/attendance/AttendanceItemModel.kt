/*
 * Gson-mapped attendance payload. It holds the subject timing, the batch and topic names, the
 * student list, the present and total counts and an average feedback score.
 */
package co.valmera.app.data.model.attendance

import co.valmera.app.data.model.batch.overview.Timing

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AttendanceItemModel {

    @SerializedName("subject")
    @Expose
    var subject: Timing? = null

    @SerializedName("totalStudents")
    @Expose
    var totalStudents: Int = 0

    @SerializedName("students")
    @Expose
    var attendanceItems: ArrayList<AttendanceItem>? = null

    @SerializedName("presentCount")
    @Expose
    var presentCount: Int = 0

    @SerializedName("batchName")
    @Expose
    var batchName: String? = null

    @SerializedName("topicName")
    @Expose
    var topicName: String? = null

    /**
     * Nullable Float, so it can be null, unlike the Int counts, which start at 0.
     */
    @SerializedName("avgFeedbackScore")
    @Expose
    var averageRating: Float? = null
}
