/*
 * Gson-mapped icon, text and title strings; keys missing from the JSON keep their empty-string
 * default.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class LiveInfo(
    @SerializedName("icon")
    val icon: String? = "",
    @SerializedName("text")
    val text: String? = "",
    @SerializedName("title")
    val title: String? = ""
)
