/*
 * Sets the start button to state 0, then registers a StartSessionResponseHandler on the view
 * model's start-session response, tied to the activity.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal class StartSessionObserverAction(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        activity.setStartButtonState(0)
        activity.mLiveSessionViewModel.startSessionResponse.observe(
            activity,
            StartSessionResponseHandler(activity)
        )
    }
}
