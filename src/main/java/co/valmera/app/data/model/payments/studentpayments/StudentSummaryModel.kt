/*
 * Response wrapper whose "data" object is parsed into studentPaymentSummary, which stays null if
 * the server omits it.
 */
package co.valmera.app.data.model.payments.studentpayments

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentSummaryModel: BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var studentPaymentSummary: StudentSummary? = null
}
