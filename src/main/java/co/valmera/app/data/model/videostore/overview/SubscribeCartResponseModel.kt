package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * Cart subscription response; the "data" payload stays null if it was not sent.
 */
class SubscribeCartResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var subscribeCartDataModel: SubscribeCartDataModel? = null

    /**
     * showMessage defaults to -1 and success to null when the server omits them.
     */
    inner class SubscribeCartDataModel(
            @SerializedName("success")
            val success: Boolean? = null,
            @SerializedName("showMessage")
            val showMessage: Int? = -1,
            @SerializedName("messageText")
            val messageText: String? = null
    )
}
