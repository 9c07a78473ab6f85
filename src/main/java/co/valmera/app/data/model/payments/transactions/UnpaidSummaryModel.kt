/*
 * Reads an unpaid summary whose "data" object holds one "outstanding" amount, parsed as a double.
 */
package co.valmera.app.data.model.payments.transactions

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UnpaidSummaryModel: BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var unpaidSummary: UnpaidSummary? = null

    inner class UnpaidSummary{
        /**
         * Stays 0.0 when "outstanding" is absent, while unpaidSummary stays null when "data" is
         * absent.
         */
        @Expose
        @SerializedName("outstanding")
        var amount: Double = 0.0
    }
}
