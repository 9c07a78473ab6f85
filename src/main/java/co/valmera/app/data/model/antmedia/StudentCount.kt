/*
 * Pairs a session id with a user id in one value.
 */
package co.valmera.app.data.model.antmedia

data class StudentCount(
    val sessionId: String,
    val userId: String
)
