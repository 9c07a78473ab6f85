/*
 * Glide target that sets a loaded bitmap as the icon of one bottom-bar menu item; loadMenuIcon
 * uses it for its retry load.
 */
package co.valmera.app.ui.tutor.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

class ToolbarIconTarget(private val activity: HomeActivity, private val menuItemId: Int) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bitmap = resource
        // An id with no menu item is ignored.
        activity.binding.bottomView.menu.findItem(menuItemId)?.icon = BitmapDrawable(
            activity.resources,
            bitmap
        )
    }

}
