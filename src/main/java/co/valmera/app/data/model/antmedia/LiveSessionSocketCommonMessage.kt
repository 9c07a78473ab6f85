/*
 * Carries one Int and two strings, all required and immutable, compared by value.
 */
package co.valmera.app.data.model.antmedia

data class LiveSessionSocketCommonMessage(
    val value: Int,
    val mik: String,
    val _conversationId: String
)
