package co.valmera.app.data.model.signups

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A user's contact details in full (a sign-up's mobile number is listed masked). */
class UnmaskedUserModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var maskedData: MaskedData? = null

    class MaskedData {
        @Expose
        @SerializedName("mobile")
        var mobile: String? = null
    }
}
