/*
 * Holds the SMS credit count from the "smsCredited" key, or null when the key is absent.
 */
package co.valmera.app.data.model.credit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SmsCredit(
    @SerializedName("smsCredited")
    @Expose
    var smsCredited: Int? = null
)
