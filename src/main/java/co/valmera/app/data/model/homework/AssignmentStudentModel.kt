package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel
import ls.Expose
import ls.SerializedName

/**
 * Response wrapper whose "data" holds the student list and its total.
 */
class AssignmentStudentModel: BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: AssignmentStudentDetailsModel? = null
}
