/*
 * Response wrapper that reads the JSON "data" array into transactionList, which is null when the
 * key is missing.
 */
package co.valmera.app.data.model.payments.transactions

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeeTransactionModel: BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var transactionList: ArrayList<FeeTransaction>? = null

}
