package chat

import android.content.Context
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.MessageV2
import co.valmera.app.data.model.chatV2.PinnedMessageDetails
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent
import co.valmera.app.data.model.chatV2.events.TogglePinChatSocketEvent
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent
import co.valmera.app.data.network.NetworkSingleton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import config.AppConfig
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The chat's data: one per process, held by the Application. Its socket is a web socket on the chat
 * server (AppConfig.chatUrl() + "socket"), one JSON frame per event: {"event": name, "data": {…}}.
 * What the app sends: "message" (a MessageV2), "typing", "message_status", "pin". What the server
 * pushes: "message", "conversation", "typing", "online", "pin" — each goes to the Application's
 * SocketEventRxBus; a "message" whose "mik" is that of a message sent here acknowledges it.
 */
@Singleton
class ChatRepository @Inject constructor(
    private val context: Context,
    private val network: NetworkSingleton
) {
    private val gson = Gson()
    private var socket: WebSocket? = null
    private val pendingSends = ConcurrentHashMap<String, MessageSendCallback>()

    /** Opens the socket for the user of [token] in [orgId]; an open socket is kept. */
    fun connect(token: String?, orgId: Int) {
        if (socket != null) return
        val request = Request.Builder().url(AppConfig.chatUrl() + "socket?orgId=" + orgId)
            .header("Authorization", token ?: "").build()
        socket = network.createDefaultClientBuilder().build().newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) = onFrame(text)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (socket === webSocket) socket = null
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (socket === webSocket) socket = null
            }
        })
    }

    fun disconnect() {
        socket?.close(1000, null)
        socket = null
    }

    /**
     * Sends [message]; [callback] hears the server's acknowledgement (matched by identifier key), or
     * at once that the socket is not open and the message was not sent.
     */
    fun sendMessage(message: MessageV2, callback: MessageSendCallback) {
        message.messageIdentifierKey?.let { pendingSends[it] = callback }
        if (!emit("message", gson.toJsonTree(message).asJsonObject)) {
            message.messageIdentifierKey?.let { pendingSends.remove(it) }
            callback.onMessageNotSent()
        }
    }

    fun emitTyping(conversationId: String?, userName: String?) {
        emit("typing", JsonObject().apply {
            addProperty("_conversationId", conversationId)
            addProperty("userName", userName)
        })
    }

    /** Tells the server a message was received or seen ([status] "receive" / "seen"). */
    fun updateMessageStatus(conversationId: String?, messageId: String?, status: String) {
        emit("message_status", JsonObject().apply {
            addProperty("_conversationId", conversationId)
            addProperty("_messageId", messageId)
            addProperty("status", status)
        })
    }

    /** Pins or unpins ([type] "pin" / "unpin") a message of a conversation. */
    fun togglePinMessage(pinnedMessage: PinnedMessageDetails?, type: String, conversationId: String?, userId: Int?) {
        emit("pin", JsonObject().apply {
            addProperty("type", type)
            addProperty("_conversationId", conversationId)
            addProperty("userId", userId)
            add("pinnedMessage", gson.toJsonTree(pinnedMessage))
        })
    }

    /** False when the socket is closed or failed, and the frame was dropped. */
    private fun emit(event: String, data: JsonObject): Boolean =
        socket?.send(JsonObject().apply {
            addProperty("event", event)
            add("data", data)
        }.toString()) == true

    private fun onFrame(text: String) {
        val frame = JsonParser.parseString(text).asJsonObject
        val data = frame.get("data")
        val type = when (frame.get("event")?.asString) {
            "message" -> MessageSocketEvent::class.java
            "conversation" -> ConversationSocketEvent::class.java
            "typing" -> TypingSocketEvent::class.java
            "online" -> OnlineOfflineSocketEvent::class.java
            "pin" -> TogglePinChatSocketEvent::class.java
            else -> return
        }
        val event: BaseSocketEvent = gson.fromJson(data, type)
        if (event is MessageSocketEvent) {
            val key = event.messageIdentifierKey ?: event.message?.messageIdentifierKey
            val callback = key?.let { pendingSends.remove(it) }
            if (callback != null) {
                callback.onMessageSent(event)
                return
            }
        }
        (context.applicationContext as ValmeraApplication).getSocketEventBus().send(event)
    }

    // sign out closes the chat socket and drops the sends still waiting for an answer
    fun clearSession() {
        pendingSends.clear()
        disconnect()
    }

    companion object {
        /** The chat socket's address this build uses (the build-info screen shows it). */
        @JvmStatic
        fun getCurrentChannel(): String = AppConfig.chatUrl() + "socket"
    }
}
