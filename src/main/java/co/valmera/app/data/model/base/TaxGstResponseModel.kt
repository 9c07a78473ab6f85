/*
 * Response wrapper that adds a GST data payload under "data" to the base response fields.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

class TaxGstResponseModel:BaseResponseModel() {
    @SerializedName("data")
    var data:TaxGstDataModel? = null
}
