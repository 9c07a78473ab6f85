/*
 * Gson-mapped report reason option: a numeric id paired with its display text.
 */
package co.valmera.app.data.model.chatV2

import com.google.gson.annotations.SerializedName

data class ReportAbuseType(
    @SerializedName("id") var id: Int? = -1,
    @SerializedName("text") var text: String? = ""
)
