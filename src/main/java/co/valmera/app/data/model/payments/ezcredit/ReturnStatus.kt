package co.valmera.app.data.model.payments.ezcredit

import ls.a_2
import ls.c_2

/**
 * A missing "status" key leaves status null.
 */
data class ReturnStatus(
    @a_2
    @c_2("status")
    val status: String? = null
)
