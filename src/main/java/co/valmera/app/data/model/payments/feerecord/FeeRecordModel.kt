/*
 * Wraps a fee record response: the JSON "data" object is read into feeRecord, which stays null
 * when absent.
 */
package co.valmera.app.data.model.payments.feerecord

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeeRecordModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var feeRecord: FeeRecord? = null

}
