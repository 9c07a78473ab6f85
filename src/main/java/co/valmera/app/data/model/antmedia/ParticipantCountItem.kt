/*
 * Immutable data class with eight non-null fields, all strings except the Int __v.
 */
package co.valmera.app.data.model.antmedia

data class ParticipantCountItem(
    val __v: Int,
    val _id: String,
    val name: String,
    val orgId: String,
    val sessionId: String,
    val started: String,
    val status: String,
    val userId: String
)
