/*
 * Refreshes the mic status and, for tutors only, shows an indefinite snackbar with the
 * tutor-muted-mic message.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R
import com.google.android.material.snackbar.Snackbar

/**
 * MutedMicNotifier - Shows the tutor-muted-mic snackbar when the live player state changes
 */
class MutedMicNotifier(
    private val activity: LiveSessionActivity
) {

    fun run() {
        activity.refreshMicStatus()
        if (!activity.mLiveSessionViewModel.isTutor) return

        val micStatusText = activity.getMicStatusText()
        if (micStatusText != activity.getString(R.string.tutor_muted_mic)) {
            val snackbar = activity.getSnackbar()
            // A null snackbar makes this comparison false, so nothing is shown unless a snackbar
            // exists and is currently hidden, which also keeps the same message from being shown
            // again while it is up.
            val shouldShowSnackbar = snackbar?.isShown == false
            if (shouldShowSnackbar) {
                val message = activity.getString(R.string.tutor_muted_mic)
                activity.showSnackbar(message, Snackbar.LENGTH_INDEFINITE, 108)
            }
        }
    }
}
