/*
 * Maps the response's "data" object to a Credit alongside the shared base response fields.
 */
package co.valmera.app.data.model.credit

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreditsModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var credit: Credit? = null

}
