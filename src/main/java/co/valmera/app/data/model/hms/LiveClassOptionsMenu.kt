/*
 * Describes one options-menu entry as label text, an icon Int and a click-option Int.
 */
package co.valmera.app.data.model.hms

data class LiveClassOptionsMenu(
    val optionMenu: String,
    val menuIcon: Int,
    val onClickMenuOption: Int,
)
