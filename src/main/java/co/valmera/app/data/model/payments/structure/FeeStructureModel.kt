/*
 * Holds a fee structure list response, reading the JSON "data" array into structures, which is
 * null when missing.
 */
package co.valmera.app.data.model.payments.structure

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeeStructureModel: BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var structures: ArrayList<FeeStructure>? = null

}
