/*
 * Holds five required strings as an immutable data class compared by value.
 */
package co.valmera.app.data.model.antmedia

data class JoinLecture(
    val id: String,
    val stream: String,
    val uid: String,
    val name: String,
    val lecture: String
)
