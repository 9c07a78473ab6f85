/*
 * Gson target for attended and total class counts and a list of month strings. All three fields
 * are private, so Gson fills them by reflection and code outside this class cannot read them.
 */
package co.valmera.app.data.model.attendance

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentAttendanceMonths {
    @SerializedName("classesAttended")
    @Expose
    private var classesAttended: Int = 0

    @SerializedName("totalAttendance")
    @Expose
    private var totalAttendance: Int = 0

    @SerializedName("attendanceMonths")
    @Expose
    private var attendanceMonths: java.util.ArrayList<String>? = null
}
