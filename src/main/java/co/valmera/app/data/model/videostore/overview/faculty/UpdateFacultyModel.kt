package co.valmera.app.data.model.videostore.overview.faculty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One faculty's change on a course: isActive 0 removes the faculty, 1 keeps it. */
data class UpdateFacultyModel(
    @Expose @SerializedName("id") val id: Int,
    @Expose @SerializedName("isActive") val isActive: Int
)
