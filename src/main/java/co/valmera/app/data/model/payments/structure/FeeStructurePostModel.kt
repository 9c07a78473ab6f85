/*
 * Carries one fee structure from "data", unlike the list form that FeeStructureModel reads from
 * that key.
 */
package co.valmera.app.data.model.payments.structure

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeeStructurePostModel: BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var feeStructure: FeeStructure? = null
}
