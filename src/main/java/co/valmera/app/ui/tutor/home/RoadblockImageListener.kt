package co.valmera.app.ui.tutor.home

import android.graphics.Bitmap

import bk.a_2

import co.valmera.app.data.model.common.InAppRoadblockDataModel

import com.bumptech.glide.load.engine.GlideException

import dialogs.FullScreenDialog

import uk.g_2

import vk.i_2

class RoadblockImageListener(private val model: InAppRoadblockDataModel, private val activity: HomeActivity) :
    g_2<Bitmap> {

    override fun j(
        resource: Bitmap?,
        model: Any?,
        target: i_2<Bitmap>?,
        dataSource: a_2?,
        isFirstResource: Boolean
    ): Boolean {
        FullScreenDialog.newInstance(this.model, resource, activity.getViewModel().getDataManager())
            .show(activity.supportFragmentManager, "FullScreenDialog")

        // Returning true consumes the result, so Glide delivers nothing further. The full-screen
        // dialog is the only way the roadblock is shown.
        return true
    }

    override fun c(e: GlideException?, model: Any?, target: i_2<Bitmap>?, isFirstResource: Boolean): Boolean {
        // Load failures are consumed silently: no dialog appears and the roadblock is not recorded
        // as shown.
        return true
    }
}
