/*
 * Wraps the response for one conversation's messages: under data come the conversation details and
 * the list of MessageV2 items.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConversationMessagesResponse(data: ConversationMessageResponseModel) : BaseResponseModel(){
    @SerializedName("data")
    @Expose
    var data = data

    class ConversationMessageResponseModel {
        @SerializedName("conversationDetails")
        @Expose
        var conversation: Conversation? = null

        /**
         * Starts as an empty list, so it is not null when the key is missing.
         */
        @SerializedName("messages")
        @Expose
        var messages : ArrayList<MessageV2> = ArrayList()
    }
}
