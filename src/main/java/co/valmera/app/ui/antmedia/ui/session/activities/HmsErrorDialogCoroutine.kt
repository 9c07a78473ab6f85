/*
 * Marks the session as ending and clears the no-attendees warning, then waits one second before
 * dismissing the error dialog and leaving the room.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import kotlinx.coroutines.delay

suspend fun hmsErrorDialogCoroutine(activity: LiveSessionActivity) {
    activity.mLiveSessionViewModel.setEndingSession(true)
    activity.mLiveSessionViewModel.setNoAttendeesWarning(false)
    // Both flags are set before the delay, so they take effect during the one-second wait.
    delay(1000L)
    activity.hmsErrorDialog?.dismiss()
    activity.leaveRoom()
    activity.hideNetworkToastMessage(0L)
}
