package co.valmera.app.data.model.common

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** Which home tab a batch code opens: 0 the batch's details, else the home tab. */
class TabIndexResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: String? = null
}
