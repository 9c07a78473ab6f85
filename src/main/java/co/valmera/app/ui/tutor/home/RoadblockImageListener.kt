/*
 * Glide listener that turns a downloaded roadblock creative into a full-screen dialog on the home
 * activity, with the roadblock model and the view model's data manager.
 */
package co.valmera.app.ui.tutor.home

import android.graphics.Bitmap

import com.bumptech.glide.load.DataSource

import co.valmera.app.data.model.common.InAppRoadblockDataModel

import com.bumptech.glide.load.engine.GlideException

import dialogs.FullScreenDialog

import com.bumptech.glide.request.RequestListener

import com.bumptech.glide.request.target.Target

class RoadblockImageListener(private val model: InAppRoadblockDataModel, private val activity: HomeActivity) :
    RequestListener<Bitmap> {

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // this.model is the roadblock, not the load source Glide passes in; returning true tells
        // Glide the result is handled, so no target receives it.
        FullScreenDialog.newInstance(this.model, resource, activity.getViewModel().getDataManager())
            .show(activity.supportFragmentManager, "FullScreenDialog")

        return true
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        // Failures are consumed here, so no dialog appears.
        return true
    }
}
