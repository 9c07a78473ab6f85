/*
 * Gson-mapped price breakdown whose owner share, your share, selling price and handling charges
 * all arrive as strings, null when absent.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class PriceBreakupModel {

    @SerializedName("ownerShare")
    var ownerShare: String? = null

    @SerializedName("yourShare")
    var yourShare: String? = null

    @SerializedName("sellingPrice")
    var sellingPrice: String? = null

    @SerializedName("handlingCharges")
    var handlingCharges: String? = null

}
