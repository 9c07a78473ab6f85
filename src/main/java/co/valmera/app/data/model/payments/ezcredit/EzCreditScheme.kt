package co.valmera.app.data.model.payments.ezcredit

import ls.a_2
import ls.c_2

/**
 * Count fields default to 0 and price or fee fields stay strings, so an absent key yields 0 or
 * null; numeric price math needs explicit parsing.
 */
data class EzCreditScheme(
    @a_2
    @c_2("downpayment")
    val downpayment: Int = 0,
    @a_2
    @c_2("effectiveTenure")
    val effectiveTenure: Int = 0,
    @a_2
    @c_2("maxPrice")
    val maxPrice: String? = null,
    @a_2
    @c_2("minPrice")
    val minPrice: String? = null,
    @a_2
    @c_2("name")
    val name: String? = null,
    @a_2
    @c_2("processingFee")
    val processingFee: String? = null,
    @a_2
    @c_2("scheme")
    val scheme: String? = null,
    @a_2
    @c_2("subventionCharges")
    val subventionCharges: String? = null,
    @a_2
    @c_2("totalEMI")
    val totalEMI: Int = 0
)
