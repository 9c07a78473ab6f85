/*
 * Filter tag parsed from JSON whose id is read from either "id" or "categoryId", plus a local
 * selection flag.
 */
package co.valmera.app.data.model.grow.common

import com.google.gson.annotations.SerializedName

data class MarketingFilterTag(
    @SerializedName("category")
    val category: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName(value = "id", alternate = ["categoryId"])
    val id: Int,
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, copy and toString.
     */
    var isSelected: Boolean = false
}
