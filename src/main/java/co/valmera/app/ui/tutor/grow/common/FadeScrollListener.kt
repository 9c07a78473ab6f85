package co.valmera.app.ui.tutor.grow.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * FadeScrollListener is a custom RecyclerView.OnScrollListener that applies fade effects to items
 * during scrolling. The last completely visible item in the list has full opacity, and the item
 * right after it has reduced opacity.
 *
 * @property tagsRecycler The RecyclerView that is being observed for scrolling.
 */
class FadeScrollListener(private val tagsRecycler: RecyclerView) : RecyclerView.OnScrollListener() {

    /**
     * Called when the RecyclerView is scrolled. The method applies fade effects to the items
     * based on their position relative to the last completely visible item.
     *
     * @param recyclerView The RecyclerView that is being scrolled.
     * @param dx The horizontal scroll distance.
     * @param dy The vertical scroll distance.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        recyclerView.layoutManager?.let {
            // The cast assumes a LinearLayoutManager or a subclass, which matches the horizontal
            // strip it is attached to.
            val layoutManager = it as LinearLayoutManager
            // Find the last completely visible item in the list
            val firstVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()

            // Apply full opacity to the last completely visible item
            layoutManager.findViewByPosition(firstVisibleItemPosition)?.alpha = 1.0f

            // Apply reduced opacity to the next item in the list if it exists
            val nextItemPosition = firstVisibleItemPosition + 1
            // Bounds check against the item count, for example 6 tags with the last full one at
            // index 5 gives 6, so no item is faded.
            if (nextItemPosition < (tagsRecycler.adapter?.itemCount ?: 0)) {
                // Only this one item is dimmed, to 0.8. Views further along keep whatever alpha
                // they last had.
                layoutManager.findViewByPosition(nextItemPosition)?.alpha = 0.8f
            }
        }
    }
}
