/*
 * Reads an SMS or email balance reply. The data object fills SmsDetailsData, whose alternate names
 * let one class accept either set of keys.
 */
package co.valmera.app.data.model.sms

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SmsDetailsModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var smsDetailsData: SmsDetailsData? = null

    class SmsDetailsData {

        @Expose
        @SerializedName(value = "minimumSMS", alternate = ["minimumEmail"])
        var minimumSMS: Long = 0

        @SerializedName("averageSmsConsumed")
        var averageSmsConsumed = -1

        @SerializedName(value = "perSMSCost", alternate = ["perEmailCost"])
        @Expose
        var perSmsCost: Float = -1f

        /**
         * Either smsLeft or emailLeft fills this. For example, {"emailLeft": 40} gives smsLeft =
         * 40, and serialization writes the key smsLeft.
         */
        @Expose
        @SerializedName(value = "smsLeft", alternate = ["emailLeft"])
        var smsLeft: Long = 0

        @Expose
        @SerializedName(value = "text")
        var text: String? = ""

        @Expose
        @SerializedName(value = "tax")
        var tax: Float? = -1f

        @SerializedName(value = "iconUrl")
        var iconUrl : String? = null


    }
}
