/*
 * Pairs a required session ID with a required boolean flag, with no defaults.
 */
package co.valmera.app.data.model.antmedia

data class JoinRoomAgora( val sessionId: String,
                          val isAgora: Boolean)
