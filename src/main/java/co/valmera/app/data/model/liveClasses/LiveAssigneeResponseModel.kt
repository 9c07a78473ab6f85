/*
 * Extends the base response and adds a nullable assignee list read from the JSON "data" key.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class LiveAssigneeResponseModel: BaseResponseModel() {
    @SerializedName("data")
    var data: AssigneeDataList? = null
}
