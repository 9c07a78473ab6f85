package co.valmera.app.data.model.chatV2.filters

import com.google.gson.annotations.SerializedName

/**
 * One option of a chat filter section: an id and its label.
 */
data class UserType(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String? = null
)
