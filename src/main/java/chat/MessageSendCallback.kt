package chat

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent

/** What became of a message sent by ChatRepository.sendMessage. */
interface MessageSendCallback {
    /** The chat server took it: [event] is its acknowledgement. */
    fun onMessageSent(event: MessageSocketEvent)

    /** The socket was not open; the message never left. */
    fun onMessageNotSent()
}
