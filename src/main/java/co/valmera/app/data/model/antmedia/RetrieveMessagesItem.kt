/*
 * Holds one chat message with its sender, send time and session.
 */
package co.valmera.app.data.model.antmedia

data class RetrieveMessagesItem(
    val _id: String,
    val connectionID: String,
    val message: String,
    val sent_at: String,
    val sessionId: String,
    val user: User
)
