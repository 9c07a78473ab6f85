/*
 * Gson-mapped coupon banner: image, main, link and secondary texts with their colors, a redeem id,
 * a code and an optional submit button. Every field stays null when its key is missing.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class CouponLabelModel {
    @SerializedName("redeemId")
    var redeemId: String? = null

    @SerializedName("img")
    var image: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("linkText")
    var linkText: String? = null

    /**
     * The JSON key is spelled hiperlink, as is the color key below, so renaming the key would stop
     * these fields from being filled.
     */
    @SerializedName("hiperlink")
    var hyperLink: String? = null

    @SerializedName("secondarytext")
    var secondaryText: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("hiperlinkColor")
    var hyperLinkColor: String? = null

    @SerializedName("linkTextColor")
    var linkTextColor: String? = null

    @SerializedName("secondaryTextColor")
    var secondaryTextColor: String? = null

    @SerializedName("button")
    var submitButton: CouponButtonModel? = null
}
