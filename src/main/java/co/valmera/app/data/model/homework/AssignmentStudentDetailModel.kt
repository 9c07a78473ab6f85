package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel
import ls.Expose
import ls.SerializedName

/**
 * Response wrapper whose "data" holds one student's assignment detail.
 */
class AssignmentStudentDetailModel: BaseResponseModel(){

    @Expose
    @SerializedName("data")
    var data: AssignmentStudentDetail? = null
}
