/*
 * Wraps one required session ID string in an immutable, value-compared type.
 */
package co.valmera.app.data.model.antmedia

data class JoinRoom(
    val sessionId: String,
)
