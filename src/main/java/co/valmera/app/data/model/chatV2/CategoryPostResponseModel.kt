/*
 * Response to posting a category choice. It carries only a deeplink inside data.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryPostResponseModel : BaseResponseModel() {

    /**
     * Null when the response has no data object.
     */
    @Expose
    @SerializedName("data")
    var categoryResponse: CategoryPostResponse? = null

    /**
     * Inner class, so each instance is tied to an outer CategoryPostResponseModel.
     */
    inner class CategoryPostResponse {

        @Expose
        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null
    }
}
