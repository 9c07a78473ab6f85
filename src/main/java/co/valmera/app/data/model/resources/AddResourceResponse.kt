package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.SerializedName

/** The answer to a video added: the sharing card to offer, when the server gives one. */
class AddResourceResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: AppSharingData? = null
}
