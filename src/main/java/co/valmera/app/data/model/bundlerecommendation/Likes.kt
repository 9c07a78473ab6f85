/*
 * Maps the nested likes object: an icon string and an integer value, both nullable.
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

data class Likes(
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("value")
    val value: Int?
)
