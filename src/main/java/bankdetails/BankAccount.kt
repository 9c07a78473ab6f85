package bankdetails

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/** One action of the missing-bank-details prompt: its button text and where it leads. */
class BankAccount {
    @SerializedName("buttonText")
    var buttonText: String? = null

    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null
}
