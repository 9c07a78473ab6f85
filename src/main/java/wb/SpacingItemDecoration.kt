package wb

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [spacePx] between the items of a list: below each item for a vertical list ([orientation] 1), else after it. */
class SpacingItemDecoration(private val spacePx: Int, private val orientation: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.VERTICAL) outRect.bottom = spacePx else outRect.right = spacePx
    }
}
