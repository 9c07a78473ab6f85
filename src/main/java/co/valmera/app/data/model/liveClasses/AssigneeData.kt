/*
 * Mutable assignee record read from JSON; every field is nullable and has a default (-1 for ids,
 * empty text otherwise), so it can be built with no arguments.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class AssigneeData(
    @SerializedName("userId") var userId: Int? = -1,
    @SerializedName("name") var name: String? = "",
    @SerializedName("mobile") var mobile: String? = "",
    @SerializedName("image") var image: String? = "",
    @SerializedName("tutorId") var tutorId: Int? = -1,
    @SerializedName("assigneeName") var assigneeName: String? = ""
)
