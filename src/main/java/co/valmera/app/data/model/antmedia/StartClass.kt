/*
 * Pairs a session id with a stream key in one value.
 */
package co.valmera.app.data.model.antmedia

data class StartClass(
    val sessionId: String,
    val streamKey: String
)
