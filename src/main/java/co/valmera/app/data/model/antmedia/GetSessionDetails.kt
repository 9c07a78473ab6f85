/*
 * Immutable set of five session strings: name, organisation id, session id, title and platform.
 */
package co.valmera.app.data.model.antmedia

data class GetSessionDetails(
    val name: String,
    val orgId: String,
    val sessionId: String,
    val title: String,
    val platform : String
)
