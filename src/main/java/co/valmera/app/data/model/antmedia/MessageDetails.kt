/*
 * Immutable message record with sender, content, status and position fields; deeplink is typed
 * Any, and messageTime stays an unparsed String.
 */
package co.valmera.app.data.model.antmedia

data class MessageDetails(
    val _conversationId: String,
    val _messageId: String,
    val deeplink: Any,
    val messageAttachmentUrl: String,
    val messageStatus: String,
    val messageText: String,
    val messageTime: String,
    val messageType: Int,
    val userId: Int,
    val userImageUrl: String,
    val userName: String,
    val userType: Int,
    val viewPosition: Int
)
