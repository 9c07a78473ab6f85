/*
 * Gson-mapped coupon button with text and color strings and a numeric value.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class CouponButtonModel {
    @SerializedName("text")
    var text: String? = null

    @SerializedName("color")
    var color: String? = null

    /**
     * Bound to the JSON key val, not value.
     */
    @SerializedName("val")
    var value: Long? = null
}
