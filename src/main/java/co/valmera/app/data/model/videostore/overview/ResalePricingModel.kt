/*
 * Holds resale pricing values that Gson reads from a JSON object, one field per key. All of them
 * except resellerMinimumPrice are strings, so callers must parse any numbers themselves.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class ResalePricingModel {

    @SerializedName("effectiveResellingPrice")
    var effectiveResellingPrice: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("priceShare")
    var priceShare: String? = null

    @SerializedName("minPrice")
    var minPrice: String? = null

    @SerializedName("resellerShare")
    var resellerShare: String? = null

    @SerializedName("resellerMinimumPrice")
    var resellerMinimumPrice: Float? = null
}
