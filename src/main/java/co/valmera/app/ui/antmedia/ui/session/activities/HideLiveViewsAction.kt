/*
 * Hides the player and timer, shows the logo, then switches the screen to its session-ended state.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import utils.hideView
import utils.makeInvisible
import utils.showView

internal class HideLiveViewsAction(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        // Each view is skipped when binding or that view is null.
        activity.binding?.playerView?.let { hideView(it) }
        activity.binding?.controlBar?.logoImage?.let { showView(it) }
        activity.binding?.controlBar?.timerText?.let { makeInvisible(it) }
        activity.showSessionEndedState()
    }
}
