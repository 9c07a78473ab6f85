/*
 * Immutable pair of a session id and a stream key, compared by value.
 */
package co.valmera.app.data.model.antmedia

data class EndClass(
    val sessionId: String,
    val streamKey: String
)
