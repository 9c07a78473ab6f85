package co.valmera.app.data.model.zoom

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The server's answer to saving a Zoom link: "success" or an error status, and its message. */
class ZoomLinkResponse : BaseResponseModel() {
    @SerializedName("status")
    var status: String? = null
}
