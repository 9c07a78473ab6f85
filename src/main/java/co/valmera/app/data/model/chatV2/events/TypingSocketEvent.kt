/*
 * Socket event naming the user who is typing and the conversation they are typing in, both
 * nullable strings.
 */
package co.valmera.app.data.model.chatV2.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TypingSocketEvent : BaseSocketEvent {

    @Expose
    @SerializedName("userName")
    var userName: String? = null

    @Expose
    @SerializedName("_conversationId")
    var conversationId: String? = null
}
