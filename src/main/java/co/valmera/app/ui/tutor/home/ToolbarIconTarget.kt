package co.valmera.app.ui.tutor.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import vk.g_2

import wk.b_2

/**
 * This is the fallback target for the plain http retry of bottom menu icons.
 */
class ToolbarIconTarget(private val activity: HomeActivity, private val menuItemId: Int) : g_2<Bitmap>() {
    override fun d(resource: Bitmap, transition: b_2<in Bitmap>?) {
        val bitmap = resource
        // An item that no longer exists is ignored, and the loaded bitmap is dropped.
        activity.binding.bottomView.menu.findItem(menuItemId)?.icon = BitmapDrawable(
            activity.resources,
            bitmap
        )
    }

}
