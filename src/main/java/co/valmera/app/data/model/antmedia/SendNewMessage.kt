/*
 * Carries a new chat message with its sender, session and private-chat flag.
 */
package co.valmera.app.data.model.antmedia

data class SendNewMessage(
    val _id: String,
    val sessionId: String,
    val message: String,
    val user: User,
    val sent_at: String,
    val connectionID: String,
    val privateChatState:Boolean
)
