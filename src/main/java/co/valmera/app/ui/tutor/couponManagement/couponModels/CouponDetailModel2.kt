/*
 * Gson response wrapper whose data key holds a coupon update result, alongside the inherited error
 * list.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import coupondata.CouponUpdateResult

class CouponDetailModel2: BaseResponseModel2() {
    @Expose
    @SerializedName("data")
    var data: CouponUpdateResult? = null
}
