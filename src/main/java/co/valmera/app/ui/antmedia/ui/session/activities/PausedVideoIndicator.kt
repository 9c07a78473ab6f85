/*
 * Sets the paused text to the you-paused-video string and makes it visible; both steps are skipped
 * when the binding is null.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import co.valmera.app.R

/**
 * PausedVideoIndicator - Shows the paused video indicator
 */
class PausedVideoIndicator(
    private val activity: LiveSessionActivity
) {

    fun run() {
        activity.binding?.pausedText?.text = activity.resources.getText(R.string.you_paused_video)
        activity.binding?.pausedText?.visibility = View.VISIBLE
    }
}
