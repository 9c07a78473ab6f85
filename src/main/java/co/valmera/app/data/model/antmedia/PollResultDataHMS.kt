/*
 * Immutable poll result holding its options and question; pollId is typed Any.
 */
package co.valmera.app.data.model.antmedia

data class PollResultDataHMS(
    val options: List<Option>,
    val pollId: Any,
    val question: String,
    val sessionId: String,
    val type: String
)
