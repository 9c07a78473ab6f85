/*
 * Gson model for a response whose "data" key holds a bare array of students, with no base response
 * fields around it.
 */
package co.valmera.app.data.model.studentlist

import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentsArrayModel {
    @SerializedName("data")
    @Expose
    var studentsList: java.util.ArrayList<StudentBaseModel>? = null
}
