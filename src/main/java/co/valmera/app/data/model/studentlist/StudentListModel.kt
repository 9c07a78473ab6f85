/*
 * Gson response wrapper whose "data" object is parsed into the nested StudentList. StudentList
 * carries the student entries, a total count, active and inactive counts and an alert message. The
 * total defaults to 0 while the active and inactive counts default to -1, so a reader can tell a
 * count the server left out from a real zero.
 */
package co.valmera.app.data.model.studentlist

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentListModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var studentsList: StudentList? = null

    inner class StudentList {
        @SerializedName("maxStudentAlertMsg")
        @Expose
        var maxStudentAlertMsg: String? = null
            /**
             * The private setter leaves Gson, which writes fields by reflection, as the only thing
             * that fills this message; Kotlin code can read it but not assign it.
             */
            private set
        @SerializedName("students")
        @Expose
        var students: ArrayList<StudentBaseModel>? = null
        @SerializedName("studentsCount")
        @Expose
        var studentsCount: Int = 0
        @SerializedName("activeStudentsCount")
        @Expose
        var activeStudentsCount = -1
        @SerializedName("inactiveStudentsCount")
        @Expose
        var inactiveStudentsCount = -1
    }
}
