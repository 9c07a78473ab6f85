/*
 * Gson model for a chat pin toggle event: pinned message details, type, conversation id and the
 * unpinning user's numeric id.
 */
package co.valmera.app.data.model.chatV2.events

import co.valmera.app.data.model.chatV2.PinnedMessageDetails
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Class to represent the toggle pin chat socket event.
 */

class TogglePinChatSocketEvent : BaseSocketEvent {

    @Expose
    @SerializedName("pinnedMessageDetails")
    var pinnedMessage: PinnedMessageDetails? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("_conversationId")
    var conversationId: String? = null

    @SerializedName("unpinUserId")
    var unpinUserId: Int? = null

}
