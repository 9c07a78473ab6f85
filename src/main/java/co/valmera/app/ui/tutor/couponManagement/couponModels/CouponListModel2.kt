/*
 * Gson response wrapper that pairs a coupon list payload, read from data, with the inherited error
 * list.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import coupondata.CouponListData

class CouponListModel2: BaseResponseModel2() {
    @Expose
    @SerializedName("data")
    var data: CouponListData? = null
}
