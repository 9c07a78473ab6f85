/*
 * Holds one chat entry with its sender, timestamp, text and local-send flag.
 */
package co.valmera.app.data.model.hms

import java.util.Date

data class ChatMessage(
    val senderName: String,
    val time: Date,
    val message: String,
    val isSentByMe: Boolean
)
