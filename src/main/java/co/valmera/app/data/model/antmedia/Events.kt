/*
 * Immutable record of a user event in a session, with ids, type codes, a permission flag, a name
 * and a connection id.
 */
package co.valmera.app.data.model.antmedia

data class Events(
    val userId: String,
    val sessionId: String,
    val event: String,
    val eventType: Int,
    val isAllowed: Boolean,
    val userType:Int,
    val name:String,
    val connectionID: String
)
