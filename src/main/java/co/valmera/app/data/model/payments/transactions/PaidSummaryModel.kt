/*
 * Parses a paid-amount summary: "data" becomes a PaidSummary holding card, cash and outstanding
 * figures as doubles, each 0.0 when its key is missing.
 */
package co.valmera.app.data.model.payments.transactions

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaidSummaryModel: BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var paidSummary: PaidSummary? = null

    inner class PaidSummary {
        @Expose
        @SerializedName("card")
        var cardAmount: Double = 0.0

        /**
         * Filled from the "outstanding" key, even though the property is named totalAmount.
         */
        @Expose
        @SerializedName("outstanding")
        var totalAmount: Double = 0.0

        @Expose
        @SerializedName("cash")
        var cashAmount: Double = 0.0
    }

}
