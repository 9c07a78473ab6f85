/*
 * Gson body for reporting a conversation: its id, a free-text explanation and the selected reason
 * ids.
 */
package co.valmera.app.data.model.chatV2

import com.google.gson.annotations.SerializedName

data class ReportAbusiveChat(
    @SerializedName("_conversationId") var conversationId: String? = null,
    @SerializedName("explanation") var explanation: String? = "",
    @SerializedName("reasons") var reasons: List<Int?>? = ArrayList()
)
