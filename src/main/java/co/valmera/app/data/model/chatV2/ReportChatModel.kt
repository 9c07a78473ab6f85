/*
 * Gson model of the report screen: header text, header description and the reason options to
 * choose from.
 */
package co.valmera.app.data.model.chatV2

import com.google.gson.annotations.SerializedName

data class ReportChatModel(
    @SerializedName("headerDescription") var headerDescription: String? = "",
    @SerializedName("headerText") var headerText: String? = "",
    @SerializedName("options") var options: List<ReportAbuseType?>? = null
)
