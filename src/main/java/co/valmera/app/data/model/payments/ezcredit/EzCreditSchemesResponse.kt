/*
 * Models the reply that lists EMI schemes, with the list nested one level down as data.emiSchemes
 * beside the base response fields.
 */
package co.valmera.app.data.model.payments.ezcredit

import co.valmera.app.data.model.base.BaseResponseModel
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EzCreditSchemesResponse : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var emiSchemes: EmiSchemes? = null

    inner class EmiSchemes {

        /**
         * Starts empty, not null.
         */
        @Expose
        @SerializedName("emiSchemes")
        var schemes: ArrayList<EzCreditScheme> = ArrayList()

    }
}
