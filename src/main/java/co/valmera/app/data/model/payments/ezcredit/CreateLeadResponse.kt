/*
 * Models the reply to a lead-creation request as parsed by Gson: the shared base response fields
 * come from BaseResponseModel, and the payload sits under the "data" key.
 */
package co.valmera.app.data.model.payments.ezcredit

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateLeadResponse : BaseResponseModel() {

    /**
     * Stays null when the reply carries no "data" object.
     */
    @Expose
    @SerializedName("data")
    var data: LeadResponse? = null

    data class LeadResponse(
        @Expose
        @SerializedName("lead_link")
        val lead_link: String? = null,
        @Expose
        @SerializedName("lead_number")
        val lead_number: String? = null,
        @Expose
        @SerializedName("loan_link")
        val loan_link: String? = null,
        @Expose
        @SerializedName("return_status")
        val return_status: ReturnStatus? = null
    )
}
