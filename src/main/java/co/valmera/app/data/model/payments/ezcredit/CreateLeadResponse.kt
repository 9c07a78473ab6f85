package co.valmera.app.data.model.payments.ezcredit

import co.valmera.app.data.model.base.BaseResponseModel
import ls.a_2
import ls.c_2

/**
 * Every field is nullable with a null default, so a reply that omits "data" or any lead key still
 * builds and callers must null-check each value.
 */
class CreateLeadResponse : BaseResponseModel() {

    @a_2
    @c_2("data")
    var data: LeadResponse? = null

    data class LeadResponse(
        @a_2
        @c_2("lead_link")
        val lead_link: String? = null,
        @a_2
        @c_2("lead_number")
        val lead_number: String? = null,
        @a_2
        @c_2("loan_link")
        val loan_link: String? = null,
        @a_2
        @c_2("return_status")
        val return_status: ReturnStatus? = null
    )
}
