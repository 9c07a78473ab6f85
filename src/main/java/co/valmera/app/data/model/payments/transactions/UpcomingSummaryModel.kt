/*
 * Reads an upcoming summary with the same shape as the unpaid one: a single "outstanding" double
 * inside "data".
 */
package co.valmera.app.data.model.payments.transactions

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpcomingSummaryModel: BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var upcomingSummary: UpcomingSummary? = null

    inner class UpcomingSummary{
        /**
         * Stays 0.0 when "outstanding" is missing, while upcomingSummary stays null when "data" is
         * missing.
         */
        @Expose
        @SerializedName("outstanding")
        var amount: Double = 0.0
    }
}
