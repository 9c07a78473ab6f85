package view

import android.view.View
import androidx.core.view.ViewCompat

/**
 * The compose screen's scrolling: its message box and attachment lists sit in one scrolling page,
 * so their own nested scrolling is turned off (ViewCompat) and the page scrolls them as one.
 */
object ViewHelper {
    @JvmStatic
    fun setViewEnabled(view: View, enabled: Boolean) = ViewCompat.setNestedScrollingEnabled(view, enabled)
}
