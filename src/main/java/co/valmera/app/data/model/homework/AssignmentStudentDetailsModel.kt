/*
 * Carries a list of students with their assignment status, plus a totalStudents count that stays
 * -1 when its key is absent.
 */
package co.valmera.app.data.model.homework

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignmentStudentDetailsModel {

    @Expose
    @SerializedName("students")
    var students : ArrayList<AssignmentStudentInfoModel>? = null

    @Expose
    @SerializedName("totalStudents")
    var totalStudents : Int = -1
}
