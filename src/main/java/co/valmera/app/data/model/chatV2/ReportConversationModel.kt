/*
 * Gson envelope for the report options response, with a status, a message and the ReportChatModel
 * payload under data.
 */
package co.valmera.app.data.model.chatV2

import com.google.gson.annotations.SerializedName

data class ReportConversationModel(
    @SerializedName("status") var status: String? = "",
    @SerializedName("data") var data: ReportChatModel? = null,
    @SerializedName("message") var message: String? = ""
)
