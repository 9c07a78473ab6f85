/*
 * Adds assignment status fields to the shared student fields inherited from StudentBaseModel, as
 * Gson fills them for each entry in a student list.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignmentStudentInfoModel : StudentBaseModel() {

    @Expose
    @SerializedName("status")
    var status : String? = null

    @Expose
    @SerializedName("statusColor")
    var statusColor : String? = null

    /**
     * Here the attachments key holds a number, not a list as in the other models, and stays -1
     * when the key is missing.
     */
    @Expose
    @SerializedName("attachments")
    var attachments : Int = -1

    @Expose
    @SerializedName("late")
    var late : Int = -1
}
