package co.valmera.app.data.model.videostore.overview

import ls.c_2

/**
 * Pricing fields mostly arrive as strings, so they need parsing before any arithmetic; only
 * resellerMinimumPrice is numeric.
 */
class ResalePricingModel {

    @c_2("effectiveResellingPrice")
    var effectiveResellingPrice: String? = null

    @c_2("description")
    var description: String? = null

    @c_2("priceShare")
    var priceShare: String? = null

    @c_2("minPrice")
    var minPrice: String? = null

    @c_2("resellerShare")
    var resellerShare: String? = null

    /**
     * Float, unlike the string price fields, and null when the key is absent.
     */
    @c_2("resellerMinimumPrice")
    var resellerMinimumPrice: Float? = null
}
