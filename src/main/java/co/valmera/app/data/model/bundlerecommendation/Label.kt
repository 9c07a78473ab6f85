/*
 * Maps a nested JSON label object: a numeric value, its text and two colour strings, each
 * nullable.
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

data class Label(
    @SerializedName("value")
    val value: Int?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("bgColor")
    val bgColor: String?,
    @SerializedName("color")
    val color: String?
)
