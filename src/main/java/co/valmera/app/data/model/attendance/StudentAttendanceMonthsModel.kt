/*
 * Response wrapper that adds a StudentAttendanceMonths object, read from the JSON key data, to the
 * base response fields.
 */
package co.valmera.app.data.model.attendance

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentAttendanceMonthsModel : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var studentAttendanceMonths: StudentAttendanceMonths? = null
}
