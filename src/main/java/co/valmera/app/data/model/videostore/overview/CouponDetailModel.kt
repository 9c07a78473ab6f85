/*
 * Gson-mapped coupon listing: the coupon entries, a label, and two counts.
 */
package co.valmera.app.data.model.videostore.overview

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

class CouponDetailModel {
    @SerializedName("coupons")
    var couponsList: ArrayList<CouponsModel>? = null

    @SerializedName("label")
    var label: CouponLabelModel? = null

    /**
     * -1 remains when the response has no totalCount key, and the same holds for
     * inVisibleCouponCount.
     */
    @SerializedName("totalCount")
    var totalCount: Int? = -1

    @SerializedName("inVisibleCouponCount")
    var inVisibleCouponCount: Int? = -1

}
