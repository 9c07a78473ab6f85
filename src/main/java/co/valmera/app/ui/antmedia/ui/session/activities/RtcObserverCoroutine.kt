package co.valmera.app.ui.antmedia.ui.session.activities

/**
 * RtcObserverCoroutine - Handles an RTC observer event
 */
class RtcObserverCoroutine(
    private val activity: LiveSessionActivity
) {

    fun run() {
        // Delegates so all RTC state handling stays in the activity.
        activity.onRtcStateChanged()
    }
}
