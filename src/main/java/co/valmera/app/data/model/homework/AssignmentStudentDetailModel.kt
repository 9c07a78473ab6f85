/*
 * Response wrapper whose data key carries one AssignmentStudentDetail, or null when the key is
 * absent.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignmentStudentDetailModel: BaseResponseModel(){

    @Expose
    @SerializedName("data")
    var data: AssignmentStudentDetail? = null
}
