/*
 * Wraps BaseResponseModel so that the JSON "data" object is read into an SmsCountDetailModel,
 * which stays null when the key is absent.
 */
package co.valmera.app.data.model.sms

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.SerializedName

class SmsCountModel: BaseResponseModel() {

    @SerializedName("data")
    var smsCountDetailModel: SmsCountDetailModel? = null

}
