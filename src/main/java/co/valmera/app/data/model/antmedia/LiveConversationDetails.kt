/*
 * Audio, video and chat status are nullable Ints that default to null, so callers may leave them
 * out; the other fields are required.
 */
package co.valmera.app.data.model.antmedia

data class LiveConversationDetails(
    val _conversationId: String,
    val audioEnabled: Int? = null,
    val eventType: String,
    val studentChatStatus: Int? = null,
    val userCount: Int,
    val userDetails: UserDetails,
    val videoEnabled: Int? = null
)
