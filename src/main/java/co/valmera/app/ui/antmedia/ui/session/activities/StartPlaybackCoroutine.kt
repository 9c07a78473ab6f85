/*
 * Moves the activity from waiting to live playback. It joins the given session, clears the
 * loading, waiting, placeholder and paused views, starts the timer and announces the start.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import eventbus.EventBus
import models.PlaybackStartedEvent

/**
 * StartPlaybackCoroutine - Updates the UI when playback starts
 */
class StartPlaybackCoroutine(
    private val activity: LiveSessionActivity,
    private val sessionId: String
) {

    fun run() {
        activity.joinSession(sessionId)
        activity.mLiveSessionViewModel.updateEndButtonText(true)
        activity.hideLoadingState()
        activity.hideWaitingState()
        activity.binding?.placeholderView?.visibility = View.GONE

        activity.binding?.pausedOverlay?.visibility = View.GONE
        activity.startTimer()
        activity.notifyPlaybackStarted()
        // Posted after the UI and timer changes above.
        EventBus.instance.bus.post(PlaybackStartedEvent())
    }
}
