/*
 * Gson-mapped socket event about one conversation, read from the JSON keys conversationDetails,
 * type and _conversationId.
 */
package co.valmera.app.data.model.chatV2.events

import co.valmera.app.data.model.chatV2.Conversation
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConversationSocketEvent : BaseSocketEvent {
    @Expose
    @SerializedName("conversationDetails")
    var conversation: Conversation? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("_conversationId")
    var conversationId: String? = null
}
