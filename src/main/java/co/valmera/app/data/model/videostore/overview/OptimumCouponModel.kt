/*
 * Gson-mapped optimum coupon result: optional coupon info, the maximum discount as a double, and a
 * hasCoupon flag.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class OptimumCouponModel(
    @SerializedName("coupon")
    var coupon: CouponInfoModel? = null,
    @SerializedName("maxDiscount")
    var maxDiscount: Double = 0.0,
    @SerializedName("hasCoupon")
    var hasCoupon: Boolean = false
)
