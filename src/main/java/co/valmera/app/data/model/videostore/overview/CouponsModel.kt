/*
 * Gson-mapped pairing of one coupon's info with its list of price-detail rows, either one null if
 * absent.
 */
package co.valmera.app.data.model.videostore.overview

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

class CouponsModel {
    @SerializedName("coupon")
    var coupon: CouponInfoModel? = null

    @SerializedName("priceDetails")
    var priceDetails: ArrayList<CouponPriceDetail>? = null
}
