/*
 * Shows the localized "session starting soon" text through the activity.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R

fun initHmsMessageCoroutine(activity: LiveSessionActivity) {
    with(activity) {
        getString(R.string.your_live_session_is_starting_soon).also(activity::showStartingSoonMessage)
    }
}
