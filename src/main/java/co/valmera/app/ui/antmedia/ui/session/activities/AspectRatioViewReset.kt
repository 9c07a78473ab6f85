/*
 * Puts the live-session screen into its resting layout: session controls hidden, aspect-ratio icon
 * shown instead of its text label, live notifications visible, and any missing view skipped.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import utils.ViewUtils

class AspectRatioViewReset(private val activity: LiveSessionActivity) {

    fun run() {
        activity.hideSessionControls()
        activity.binding?.controlBar?.ivAspectRatio?.let { ViewUtils.show(it) }
        activity.binding?.controlBar?.tvAspectRatio?.let { ViewUtils.hide(it) }
        activity.binding?.tvLiveNotifications?.let { ViewUtils.show(it) }
    }
}
