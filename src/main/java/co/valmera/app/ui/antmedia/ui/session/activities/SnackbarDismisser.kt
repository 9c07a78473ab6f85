/*
 * Dismisses the activity's snackbar only when one exists and is currently shown; otherwise it
 * returns without action.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

class SnackbarDismisser(private val activity: LiveSessionActivity) {

    fun run() {
        val snackbar = activity.getSnackbar()
        if (snackbar == null || !snackbar.isShown) {
            return
        }

        activity.getSnackbar()?.dismiss()
    }
}
