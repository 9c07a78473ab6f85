/*
 * Describes one EMI scheme as parsed from JSON and listed inside EzCreditSchemesResponse; price
 * and fee figures arrive as strings, while down payment, tenure and EMI count are integers.
 */
package co.valmera.app.data.model.payments.ezcredit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key leaves 0 or null.
 */
data class EzCreditScheme(
    @Expose
    @SerializedName("downpayment")
    val downpayment: Int = 0,
    @Expose
    @SerializedName("effectiveTenure")
    val effectiveTenure: Int = 0,
    @Expose
    @SerializedName("maxPrice")
    val maxPrice: String? = null,
    @Expose
    @SerializedName("minPrice")
    val minPrice: String? = null,
    @Expose
    @SerializedName("name")
    val name: String? = null,
    @Expose
    @SerializedName("processingFee")
    val processingFee: String? = null,
    @Expose
    @SerializedName("scheme")
    val scheme: String? = null,
    @Expose
    @SerializedName("subventionCharges")
    val subventionCharges: String? = null,
    @Expose
    @SerializedName("totalEMI")
    val totalEMI: Int = 0
)
