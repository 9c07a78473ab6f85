/*
 * Holds the status text from the return_status object of a lead reply.
 */
package co.valmera.app.data.model.payments.ezcredit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReturnStatus(
    @Expose
    @SerializedName("status")
    val status: String? = null
)
