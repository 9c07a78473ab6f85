/*
 * Gson maps a course's id, name and subscriber count; only subscribers can change later.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class Course(
        @SerializedName("id") val id: Int? = -1,
        @SerializedName("name") val name: String? = "",
        @SerializedName("subscribers") var subscribers: Int? = -1
)
