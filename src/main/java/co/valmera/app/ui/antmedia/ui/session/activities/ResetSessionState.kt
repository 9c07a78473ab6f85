package co.valmera.app.ui.antmedia.ui.session.activities

import handraise.HandRaiseRequestType

/**
 * Resets the hand-raise state in the view model.
 */
class ResetSessionState(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        activity.mLiveSessionViewModel.setHandRaiseRequestType(HandRaiseRequestType.HR_NONE)
        // Clears the request type before the raised flag, so observers of the flag never see a
        // raised hand with a stale request type.
        activity.mLiveSessionViewModel.setHandRaised(false)
    }
}
