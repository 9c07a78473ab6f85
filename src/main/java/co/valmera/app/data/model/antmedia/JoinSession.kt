/*
 * Holds seven required strings and one boolean, all immutable; none is nullable or has a default.
 */
package co.valmera.app.data.model.antmedia

data class JoinSession(
    val sessionId: String,
    val isTutor: Boolean,
    val uid: String,
    val name: String,
    val imageUrl: String,
    val joinedAt: String,
    val platform: String,
    val connectionID: String
)
