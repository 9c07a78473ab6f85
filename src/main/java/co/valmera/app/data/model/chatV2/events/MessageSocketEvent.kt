/*
 * Gson model for a message socket event: the message details, event type, one message id,
 * conversation id, the mik value and a list of message ids.
 */
package co.valmera.app.data.model.chatV2.events

import co.valmera.app.data.model.chatV2.MessageV2
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MessageSocketEvent : BaseSocketEvent {
    @Expose
    @SerializedName("messageDetails")
    var message: MessageV2? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("_messageId")
    var messageId: String? = null

    @Expose
    @SerializedName("_conversationId")
    var conversationId: String? = null

    @Expose
    @SerializedName("mik")
    var messageIdentifierKey: String? = null

    @Expose
    @SerializedName("_messageIdList")
    var messageIdList: List<String>? = arrayListOf()
}
