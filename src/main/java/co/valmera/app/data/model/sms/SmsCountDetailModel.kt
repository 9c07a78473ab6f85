/*
 * Holds the data block of an SMS count reply as read by Gson; any key the JSON leaves out keeps
 * its -1 or null default.
 */
package co.valmera.app.data.model.sms

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

import utils.AppConstants

class SmsCountDetailModel {
    /**
     * Primitive Int, so a missing key or a JSON null leaves it at -1 rather than 0.
     */
    @SerializedName("SMSlength")
    var smsLength: Int =-1

    @SerializedName("smsPercentage")
    var smsPercentage: Int =-1

    @SerializedName("finalMessage")
    var finalMessage: String? = null

    @SerializedName("appendedText")
    var appendedText: String? = null

    @SerializedName("showInfoMessage")
    var showInfoMessage: Int = AppConstants.YesNo.NO.value

    @SerializedName("infoMessage")
    var infoMessage: String? = null

    @SerializedName("smsInfoMessages")
    var infoMessageList: ArrayList<String>? = null
}
