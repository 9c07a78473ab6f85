package co.valmera.app.ui.antmedia.ui.session.activities

import utils.gone

/**
 * Hides the network toast. During a live session it also restores the go-live tag to full opacity.
 */
fun networkToastHideCoroutine(activity: LiveSessionActivity) {
    activity.binding?.networkToastLayout?.root?.gone()
    if (activity.mLiveSessionViewModel.isSessionLive())
        activity.binding?.controlBar?.tvGoLiveTag?.alpha = 1f
}
