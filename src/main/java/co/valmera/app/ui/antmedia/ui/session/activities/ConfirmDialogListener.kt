/*
 * Answers a confirmation dialog for a live session; cancelling only closes the dialog.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import callbacks.ConfirmationCallback
import dialogs.ConfirmationDialogFragment

class ConfirmDialogListener(
    private val dialog: ConfirmationDialogFragment,
    private val activity: LiveSessionActivity,
) : ConfirmationCallback {

    /**
     * Stops the session before leaving it, and dismisses the dialog last.
     */
    override fun onConfirm() {
        LiveSessionActivity.stopSession(activity)
        LiveSessionActivity.leaveSession(activity)
        dialog.dismiss()
    }

    override fun onCancel() {
        dialog.dismiss()
    }
}
