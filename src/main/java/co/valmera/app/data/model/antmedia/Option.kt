/*
 * Immutable option record with a String index, text, and Int percent and selection.
 */
package co.valmera.app.data.model.antmedia

data class Option(
    val index: String,
    val percent: Int,
    val selection: Int,
    val text: String
)
