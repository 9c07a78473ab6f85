/*
 * Parses an SMS recharge response, mapping its "data" object to SmsCredit alongside the base
 * response fields.
 */
package co.valmera.app.data.model.credit

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SmsRechargeResponseModel(

    @SerializedName("data")
    @Expose
    var data: SmsCredit? = null

) : BaseResponseModel()
