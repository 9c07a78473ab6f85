/*
 * Gson model for one GST option as a key/value pair.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, a missing key leaves key as "" and value as -1.
 */
data class TaxGstModel(
    @SerializedName("key")
    var key: String="",
    @SerializedName("value")
    var value: Int=-1

)
