/*
 * Gson-mapped coupon with code, label, name and redeem id strings plus nested link and expiry
 * objects, each null when its key is absent.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class CouponInfoModel {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("label")
    var label: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("redeemId")
    var redeemId: String? = null

    @SerializedName("link")
    var link: CouponLinkDetails? = null

    @SerializedName("expire")
    var expire: ExpireDetails? = null
}
