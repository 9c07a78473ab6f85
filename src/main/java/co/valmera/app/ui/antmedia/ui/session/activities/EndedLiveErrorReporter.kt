/*
 * Marks the session ended first, builds the ended-live message with code 101, then waits one
 * second before asking the view model to show it.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R
import kotlinx.coroutines.delay

class EndedLiveErrorReporter(private val activity: LiveSessionActivity) {

    suspend fun run() {
        activity.liveSessionViewModel.setSessionEnded(true)
        val error = "101"
        val message = activity.getString(R.string.label_ended_live_error, error)
        delay(1000)
        activity.liveSessionViewModel.showEndedMessage(message)
    }
}
