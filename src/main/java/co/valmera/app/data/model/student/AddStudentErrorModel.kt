/*
 * Holds the error payload of an add-student response. Gson maps the "data" object onto
 * AddStudentError, which groups a StudentErrorModel with lists of duplicate students and invalid
 * contacts.
 */
package co.valmera.app.data.model.student

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddStudentErrorModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var addStudentError: AddStudentError? = null

    inner class AddStudentError {
        @Expose
        @SerializedName("errorModel")
        var errorModel: StudentErrorModel? = null

        /**
         * Either list stays null when its key is missing from the JSON.
         */
        @Expose
        @SerializedName("duplicateStudents")
        var duplicateStudents: ArrayList<StudentBaseModel>? = null

        @Expose
        @SerializedName("invalidContacts")
        var invalidContacts: ArrayList<ContactErrorModel>? = null

    }
}
