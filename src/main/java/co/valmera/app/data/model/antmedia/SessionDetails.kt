/*
 * Holds the session id, stream key, server URL, bitrate and token together.
 */
package co.valmera.app.data.model.antmedia

data class SessionDetails(
    val sessionId: String,
    val streamKey: String,
    val serverUrl: String,
    val bitrate: Int,
    val sessionToken: String
)
