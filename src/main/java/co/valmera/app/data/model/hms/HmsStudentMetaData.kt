/*
 * Holds one hand-raise status, which Gson maps to the JSON key handraiseStatus.
 */
package co.valmera.app.data.model.hms

import com.google.gson.annotations.SerializedName

data class HmsStudentMetaData(
    @SerializedName("handraiseStatus") val handraiseStatus: String
)
