/*
 * Callback that shows the network-issue end error from string resources, then stops the live
 * player.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R

internal class NetworkEndErrorAction(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        val message = activity.getString(R.string.network_issue_tutor_end_error)
        activity.showErrorMessage(message)
        activity.liveExoPlayer.stop()
    }
}
