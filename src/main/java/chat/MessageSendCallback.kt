package chat

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent

/** The chat server took a message sent by ChatRepository.sendMessage: [event] is its acknowledgement. */
fun interface MessageSendCallback {
    fun onMessageSent(event: MessageSocketEvent)
}
