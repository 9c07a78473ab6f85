/*
 * Immutable session payload that carries a nullable token string.
 */
package co.valmera.app.data.model.base

data class SessionResponseData(
    val token: String?,
)
