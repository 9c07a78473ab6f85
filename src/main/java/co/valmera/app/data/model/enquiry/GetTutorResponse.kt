/*
 * Deserializes a response whose "data" object wraps a "list" of NameId entries; either level is
 * null when that key is missing from the JSON.
 */
package co.valmera.app.data.model.enquiry

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetTutorResponse : BaseResponseModel() {

    @SerializedName(value = "data")
    @Expose
    var data: NameIdV2Model? = null

    inner class NameIdV2Model {
        @SerializedName("list")
        @Expose
        var list: ArrayList<NameId>? = null
            /**
             * Only Gson's reflection fills this, so callers can only read it.
             */
            private set
    }
}
