/*
 * Response wrapper whose data key holds one student's attendance. It carries per-month entries,
 * overall and month present and total counts, and the batch start date as a plain string.
 */
package co.valmera.app.data.model.attendance

import co.valmera.app.data.model.base.BaseResponseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentAttendanceModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var attendanceData: AttendanceData? = null

    /**
     * Declared inner, so each instance keeps a reference to an enclosing StudentAttendanceModel,
     * and Kotlin code can create one only through an outer instance.
     */
    inner class AttendanceData {

        @SerializedName("monthAttendance")
        @Expose
        var studentAttendances: ArrayList<StudentAttendance>? = null

        @SerializedName("totalAttendance")
        @Expose
        var totalAttendance: Int = 0

        @SerializedName("totalPresentCount")
        @Expose
        var totalPresentCount: Int = 0

        @SerializedName("monthPresentCount")
        @Expose
        var monthPresentCount: Int = 0

        @SerializedName("monthTotalCount")
        @Expose
        var monthTotalCount: Int = 0

        @SerializedName("batchStartDate")
        @Expose
        var batchStartDate: String? = null
    }
}
