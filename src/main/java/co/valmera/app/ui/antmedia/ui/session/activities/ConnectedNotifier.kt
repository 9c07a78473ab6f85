/*
 * Only when the view model reports a connection, shows a connected status message and dismisses
 * the connecting dialog; otherwise it does nothing.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R

class ConnectedNotifier(private val activity: LiveSessionActivity) {

    fun run() {
        if (!activity.liveSessionViewModel.isConnected()) {
            return
        }

        activity.showStatusMessage(activity.getString(R.string.connected))
        activity.dismissConnectingDialog()
    }
}
