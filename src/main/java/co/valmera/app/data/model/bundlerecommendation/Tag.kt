/*
 * Describes a tag decoded from JSON with a numeric value, text, colours and an icon URL. Every
 * field is nullable.
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

data class Tag(
    @SerializedName("value") val value: Int?,
    @SerializedName("text") val text: String?,
    @SerializedName("bgColor") val bgColor: String?,
    @SerializedName("iconUrl") val iconUrl: String?,
    @SerializedName("color") val color:String?,
    @SerializedName("bgTriangleColor") val bgTriangleColor :String?
)
