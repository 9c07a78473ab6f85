package socketevents

import chatadapter.MessageAdapter
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent

/** Applies the message events the chat window does not handle itself: deleted messages. */
object MessageEventDispatcher {
    @JvmStatic
    fun dispatch(event: MessageSocketEvent, adapter: MessageAdapter) {
        if (!"delete".equals(event.type, ignoreCase = true)) return
        val ids = ArrayList<String>()
        event.messageIdList?.let { ids.addAll(it) }
        event.messageId?.let { ids.add(it) }
        if (ids.isNotEmpty()) adapter.deleteMessages(ids)
    }
}
