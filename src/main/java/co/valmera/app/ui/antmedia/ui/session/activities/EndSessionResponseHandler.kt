/*
 * Applies the result of ending a live session. It restores auto-mic and hand-raise state and
 * closes the confirmation dialog. It then posts the session-ended event and, if the response
 * carries one, a shareability dialog, and hides the network toast after 500 ms.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import events.LiveSessionEndedEvent
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel
import eventbus.EventBus
import utils.AppLogger
import dialogs.ConfirmationDialogFragment

class EndSessionResponseHandler(
    private val activity: LiveSessionActivity,
    private val dialog: ConfirmationDialogFragment,
) {

    fun onEndSessionResponse(model: EndLiveClassResponseModel?) {
        with(activity) {
            with(mLiveSessionViewModel) {
                // The auto-mic setting is skipped when the user name is missing.
                if (!isUserNameMissing()) {
                    with(EventBus.instance) {
                        if (isLiveAutoMuteEnabled() && canToggleAudioVideo()) {
                            // Tab 0 enables auto-mic and any other tab disables it.
                            if (activity.selectedTab == 0) enableAutoMic()
                            else disableAutoMic()
                        }
                    }
                }

                if (isHandRaiseAllowed() && activity.isTutor) {
                    EventBus.instance.setHandRaiseEnabled(true)
                }
            }

            dialog.dismiss()
            AppLogger.d("LiveSessionActivity", "insides endSessionResponse.observe tutor end: ")
            (application as ValmeraApplication).primaryEvents.post(LiveSessionEndedEvent(sessionId))

            // A null model, data or shareabilityDialog skips this post.
            model?.data?.shareabilityDialog?.also {
                (application as ValmeraApplication).primaryEvents.post(it)
            }

            hideNetworkToastMessage(500L)
        }
    }
}
