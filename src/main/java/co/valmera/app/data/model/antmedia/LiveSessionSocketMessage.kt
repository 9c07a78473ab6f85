/*
 * Wraps one MessageDetails with its conversation id, type string and untyped permissions list.
 */
package co.valmera.app.data.model.antmedia

data class LiveSessionSocketMessage(
    val _conversationId: String,
    val messageDetails: MessageDetails,
    val mik: String,
    val permissions: List<Any>,
    val type: String
)
