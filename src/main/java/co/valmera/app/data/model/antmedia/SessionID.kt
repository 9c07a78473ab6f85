/*
 * Wraps a single session id string in its own value type.
 */
package co.valmera.app.data.model.antmedia

data class SessionID(
    val sessionId: String
)
