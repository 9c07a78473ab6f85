/*
 * Closes any error dialog, resets session state, then finishes with 0L.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal fun dismissErrorDialog(activity: LiveSessionActivity) {
    activity.errorDialog?.dismiss()
    activity.resetSessionState()
    activity.finishSession(0L)
}
