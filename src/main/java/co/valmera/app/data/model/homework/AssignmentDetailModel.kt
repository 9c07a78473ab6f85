/*
 * Response wrapper whose data key carries a single AssignmentDetail, or null when the key is
 * absent.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignmentDetailModel: BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: AssignmentDetail? = null
}
