/*
 * Extends the batch base model with attendance counts and with active and permission flags read
 * from JSON; the flags are Ints meant to hold AppConstants.YesNo values, not Booleans.
 */
package co.valmera.app.data.model.studentprofile.batch

import co.valmera.app.data.model.base.BatchBaseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class BatchProgressModel(
        @Expose
        @SerializedName("attendanceData")
        var attendace: Attendance? = null,
        @Expose
        @SerializedName("isActive")
        var isActive: Int = AppConstants.YesNo.YES.value,
        @Expose
        @SerializedName("hasPermission")
        var hasPermission: Int = AppConstants.YesNo.NO.value
) : BatchBaseModel() {

    /**
     * Every parameter has a default, so Kotlin adds a no-argument constructor and any count
     * missing from the JSON stays 0.
     */
    class Attendance (
            @Expose
            @SerializedName("totalClasses")
            var totalClasses: Int = 0,

            @Expose
            @SerializedName("classesAttended")
            var classesAttended: Int = 0
    )
}
