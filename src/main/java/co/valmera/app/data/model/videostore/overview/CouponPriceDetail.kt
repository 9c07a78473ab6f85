/*
 * Gson-mapped row of a coupon's price breakdown. Line, label, value, font size and font weight all
 * arrive as strings, null when absent.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class CouponPriceDetail {
    @SerializedName("line")
    var line: String? = null

    @SerializedName("label")
    var label: String? = null

    @SerializedName("value")
    var value: String? = null

    @SerializedName("fontSize")
    var fontSize: String? = null

    @SerializedName("fontWeight")
    var fontWeight: String? = null
}
