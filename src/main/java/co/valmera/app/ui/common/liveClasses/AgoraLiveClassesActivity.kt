package co.valmera.app.ui.common.liveClasses

import dialogs.ConfirmDialogFragment
import dialoglisteners.ConfirmDialogListener

class AgoraLiveClassesActivity {
    class ExitDialogListener(private val dialog: ConfirmDialogFragment, private val activity: AgoraLiveClassesActivity) : ConfirmDialogListener {
        /**
         * Confirming ends the activity as well as closing the dialog; cancelling only closes the
         * dialog.
         */
        override fun onPositiveClick() {
            activity.finish()
            dialog.dismiss()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }
    }

    /**
     * Both buttons just close the dialog and take no further action.
     */
    class DismissDialogListener(private val dialog: ConfirmDialogFragment) : ConfirmDialogListener {
        override fun onPositiveClick() {
            dialog.dismiss()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }
    }
}
