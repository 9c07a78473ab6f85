/*
 * Response wrapper that adds one attendance payload, read from the JSON key data, to the shared
 * base response fields.
 */
package co.valmera.app.data.model.attendance

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAttendanceModel : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var attendanceItemModel: AttendanceItemModel? = null
}
