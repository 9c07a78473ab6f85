/*
 * Gson maps the response's "data" array into data, next to the fields BaseResponseModel declares.
 */
package jc

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The user's saved delivery addresses. */
class ShipmentAddressesResponse : BaseResponseModel() {
    /**
     * This is null when the response has no "data". AddressViewModel turns that into an empty
     * list.
     */
    @Expose
    @SerializedName("data")
    var data: ArrayList<ShipmentAddressModel>? = null
}
