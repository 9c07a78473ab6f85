/*
 * Turns an RTC error into session screen state. It logs the code and description, builds a
 * connectivity message that contains the code, then picks a branch by code. Each branch sets the
 * visibility of the no-attendees and rejoin views on the view model. Some branches also set an
 * error text and call onSessionError.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R
import utils.AppLogger
import rtc.RtcErrorModel

class RtcErrorHandler(
    private val rtcErrorModel: RtcErrorModel,
    private val activity: LiveSessionActivity,
) : Runnable {

    override fun run() {
        AppLogger.log("LiveSessionActivity", "HMS Session Error ${rtcErrorModel.code}, ${rtcErrorModel.description}")
        val message = activity.getString(
            R.string.label_live_session_connectivity_error,
            rtcErrorModel.code.toString(),
        )
        when (rtcErrorModel.code) {
            // Code 400 hides both views, shows the connectivity message and puts the session into
            // its error state.
            400 -> {
                LiveSessionActivity.getLiveSessionViewModel(activity).setNoAttendeesVisible(false)
                LiveSessionActivity.getLiveSessionViewModel(activity).setRejoinVisible(false)
                LiveSessionActivity.getLiveSessionViewModel(activity).setErrorText(message)
                LiveSessionActivity.getLiveSessionViewModel(activity).onSessionError()
            }
            // Code 1003 only informs tutors, who see the no-attendees view and a toast; for others
            // that view is hidden.
            1003 -> {
                LiveSessionActivity.getLiveSessionViewModel(activity).setRejoinVisible(false)
                if (activity.isTutor) {
                    LiveSessionActivity.getLiveSessionViewModel(activity).setNoAttendeesVisible(true)
                    activity.showToast(message)
                } else {
                    LiveSessionActivity.getLiveSessionViewModel(activity).setNoAttendeesVisible(false)
                }
            }
            in intArrayOf(
                6000, 6002, 6004, 6008,
                4001, 4002, 4003, 4004, 4005,
            ) -> {
                // For these listed codes, a rejoinable error only shows the no-attendees view;
                // otherwise the rejoin string replaces the connectivity message as the error text.
                if (activity.isRejoinable(rtcErrorModel)) {
                    LiveSessionActivity.getLiveSessionViewModel(activity).setNoAttendeesVisible(true)
                    LiveSessionActivity.getLiveSessionViewModel(activity).setRejoinVisible(false)
                } else {
                    val rejoinMessage = activity.getString(R.string.rejoin_session)
                    LiveSessionActivity.getLiveSessionViewModel(activity).setNoAttendeesVisible(false)
                    LiveSessionActivity.getLiveSessionViewModel(activity).setRejoinVisible(false)
                    LiveSessionActivity.getLiveSessionViewModel(activity).setErrorText(rejoinMessage)
                    LiveSessionActivity.getLiveSessionViewModel(activity).onSessionError()
                }
            }
            else -> {
                // Unlisted codes change state only when the model reports them as fatal; non-fatal
                // ones are only logged above.
                if (rtcErrorModel.isFatal()) {
                    LiveSessionActivity.getLiveSessionViewModel(activity).setNoAttendeesVisible(false)
                    LiveSessionActivity.getLiveSessionViewModel(activity).setRejoinVisible(false)
                    LiveSessionActivity.getLiveSessionViewModel(activity).setErrorText(message)
                    LiveSessionActivity.getLiveSessionViewModel(activity).onSessionError()
                }
            }
        }
    }
}
