package co.valmera.app.data.model.chatV2

/**
 * Delivery state of a chat message.
 */
enum class MessageStatus(val status: Int) {
    NOT_SENT(0), SENT(1)
}
