/*
 * Combines an EmitMessageDetails object with three strings and a boolean flag, all required and
 * immutable.
 */
package co.valmera.app.data.model.antmedia

data class LiveSessionSocketEmitMessage(
    val _conversationId: String,
    val messageDetails: EmitMessageDetails,
    val mik: String,
    val type: String,
    val isLiveChatEnabled: Boolean
)
