/*
 * Loads the network-issue string resource and passes it to the activity's network error display.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R

class NetworkErrorNotifier(private val activity: LiveSessionActivity) {

    fun run() {
        val message = activity.getString(R.string.network_issue_tutor_end_error)
        activity.showNetworkError(message)
    }
}
