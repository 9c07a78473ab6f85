/*
 * Immutable pair of an integer type code and its message text.
 */
package co.valmera.app.data.model.antmedia

data class EmitMessageDetails(
    val type: Int,
    val message: String
)
