package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import ls.c_2

/**
 * Cart subscription response; the "data" payload stays null if it was not sent.
 */
class SubscribeCartResponseModel : BaseResponseModel() {
    @c_2("data")
    var subscribeCartDataModel: SubscribeCartDataModel? = null

    /**
     * showMessage defaults to -1 and success to null when the server omits them.
     */
    inner class SubscribeCartDataModel(
            @c_2("success")
            val success: Boolean? = null,
            @c_2("showMessage")
            val showMessage: Int? = -1,
            @c_2("messageText")
            val messageText: String? = null
    )
}
