package menu

import android.view.View
import android.widget.PopupWindow

/**
 * Click handler of the speed menu's rows: a row's id is [baseId] plus its index; a click applies
 * that row's speed, marks the row selected and closes the menu.
 */
class SpeedMenuAdapter(
    private val itemAt: (Int) -> SpeedItem?,
    private val onSelected: (SpeedItem) -> Unit,
    private val baseId: Int,
    private val popup: PopupWindow?
) : View.OnClickListener {

    private var selected: View? = null

    override fun onClick(v: View) {
        val item = itemAt(v.id - baseId) ?: return
        selected?.isSelected = false
        v.isSelected = true
        selected = v
        onSelected(item)
        popup?.dismiss()
    }
}
