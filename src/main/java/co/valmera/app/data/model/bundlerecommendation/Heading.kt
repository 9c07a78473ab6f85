/*
 * Gson-mapped pair of a nullable text string and a nullable Emblem.
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

data class Heading(
    @SerializedName("text")
    val text: String?,
    @SerializedName("emblem")
    val emblem: Emblem?
)
