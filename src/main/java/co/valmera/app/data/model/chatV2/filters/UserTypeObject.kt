package co.valmera.app.data.model.chatV2.filters

import com.google.gson.annotations.SerializedName

/**
 * The user-type section of the chat filters.
 */
data class UserTypeObject(
    @SerializedName("list") var userTypeList: List<UserType>? = null,
    @SerializedName("sectionName") var sectionName: String? = null
)
