package jc

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The server's answer to saving a delivery address: its message and the saved address. */
class AddShipmentResponse : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: ShipmentAddressModel? = null
}
