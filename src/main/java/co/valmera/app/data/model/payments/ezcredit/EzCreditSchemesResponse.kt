package co.valmera.app.data.model.payments.ezcredit

import co.valmera.app.data.model.base.BaseResponseModel
import java.util.ArrayList
import ls.a_2
import ls.c_2

class EzCreditSchemesResponse : BaseResponseModel() {
    @a_2
    @c_2("data")
    var emiSchemes: EmiSchemes? = null

    /**
     * Being an inner class, EmiSchemes holds a reference to its enclosing response and cannot be
     * constructed without one.
     */
    inner class EmiSchemes {

        /**
         * Starts as an empty list, so a missing key gives no schemes rather than null.
         */
        @a_2
        @c_2("emiSchemes")
        var schemes: ArrayList<EzCreditScheme> = ArrayList()

    }
}
