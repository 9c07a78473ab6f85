/*
 * data stays null when the response has no "data" key, which is apart from an empty list.
 */
package co.valmera.app.data.model.common

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The in-app roadblocks to show now. */
class InAppRoadblockResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: ArrayList<InAppRoadblockDataModel>? = null
}
