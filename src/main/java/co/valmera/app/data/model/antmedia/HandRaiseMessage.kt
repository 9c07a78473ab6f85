/*
 * Nullable message text with an optional user id that defaults to null when left out.
 */
package co.valmera.app.data.model.antmedia

data class HandRaiseMessage(
    val message: String?,
    val userId: String? = null
)
