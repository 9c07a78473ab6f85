/*
 * Shared Gson base for coupon API responses, carrying the server's list of errors next to whatever
 * data a subclass adds.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import coupondata.ResponseError
import java.util.ArrayList

open class BaseResponseModel2 {

    @Expose
    @SerializedName("errors")
    var errors: ArrayList<ResponseError>? = null
}
