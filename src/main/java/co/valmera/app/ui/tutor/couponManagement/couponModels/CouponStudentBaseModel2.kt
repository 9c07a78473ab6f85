/*
 * Gson response wrapper for coupon student data, read from the data key next to the inherited
 * errors.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import coupondata.CouponStudentData

class CouponStudentBaseModel2 : BaseResponseModel2() {

    @Expose
    @SerializedName("data")
    var data: CouponStudentData? = null
}
