/*
 * Handles the start-session reply. A reply containing "success" marks the session active, resets
 * participant count and mute, records the session id and starts the session in the view model.
 * Every reply, successful or not, then gets the recording check, network check and completion
 * callback. invoke only delegates, so the handler can be used as a function value.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import co.valmera.app.R
import utils.AppLogger

internal class StartSessionResponseHandler(private val activity: LiveSessionActivity) : (String) -> Unit {
    fun handleStartSessionResponse(startSessionResponse: String) {
        AppLogger.d("LiveSessionActivity", "OnStartSession: startSessionResponse")
        val viewModel = activity.mLiveSessionViewModel
        // Substring match, not equality, so any reply text containing "success" takes this branch.
        if (startSessionResponse.contains("success")) {
            // The view reset and "connected" message run only while the view model does not yet
            // report the session as started.
            if (!viewModel.isSessionStarted()) {
                activity.binding?.tutorVideoView?.visibility = View.GONE
                activity.binding?.tutorAudioView?.visibility = View.GONE
                activity.hideTutorViews()
                activity.updateSessionUi()
                activity.showStatusMessage(activity.getString(R.string.connected))
                activity.updateSessionUi()
            }
            activity.updateTutorControls()
            viewModel.setSessionActive(true)
            viewModel.setDefaultParticipantCount(false)
            activity.sessionSingleton.currentSessionId = activity.sessionId
            activity.setMuteState(false)
            viewModel.startSession(isPublishStarted = false)
        }

        // From here on, the steps run for every reply.
        AppLogger.d("session recording ", viewModel.getRecordingStatus())

        if (!activity.isRecordingActive()) {
            viewModel.handleRecordingStopped()
        }
        activity.checkNetworkState()
        activity.onStartSessionComplete()
    }

    override operator fun invoke(startSessionResponse: String) {
        this.handleStartSessionResponse(startSessionResponse = startSessionResponse)
    }
}
