/*
 * Response wrapping a tutor's bank account details: account number, beneficiary name and IFSC code
 * strings read from the data key, exposed through an explicit getter and setter pair.
 */
package co.valmera.app.data.model.payments

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TutorBankDetailsModel  : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    private var tutorBankDetails: TutorBankDetails? = null

    fun getTutorBankDetails(): TutorBankDetails? {
        return tutorBankDetails
    }

    fun setTutorBankDetails(tutorBankDetails: TutorBankDetails?) {
        this.tutorBankDetails = tutorBankDetails
    }

    /**
     * Inner class, so an instance can only be created through an enclosing TutorBankDetailsModel.
     */
    inner class TutorBankDetails {
        @SerializedName("accountNumber")
        @Expose
        var accountNumber: String? = null
        @SerializedName("beneficiaryName")
        @Expose
        var beneficiaryName: String? = null
        @SerializedName("ifscCode")
        @Expose
        var ifscCode: String? = null
    }
}
