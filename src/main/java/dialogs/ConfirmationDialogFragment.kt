/*
 * Builds a yes/no alert from four strings that newInstance stores in the fragment's arguments, so
 * the texts survive re-creation of the fragment. The callback is a plain property that is not kept
 * in those arguments.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import callbacks.ConfirmationCallback

/**
 * A yes/no question about the live session (leaving or ending it); [callback] hears the answer
 * and dismisses the dialog.
 */
class ConfirmationDialogFragment : DialogFragment() {

    /**
     * Set by the host after creating the fragment. A fragment rebuilt by the fragment manager
     * starts with null here, so its buttons do nothing until the host sets the callback again.
     */
    var callback: ConfirmationCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The empty Bundle lets a fragment made without newInstance still build. Its title and
        // message are then null, and the buttons fall back to the platform's OK and Cancel texts.
        val args = arguments ?: Bundle()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_POSITIVE) ?: getString(android.R.string.ok)) { _, _ -> callback?.onConfirm() }
            .setNegativeButton(args.getString(ARG_NEGATIVE) ?: getString(android.R.string.cancel)) { _, _ -> callback?.onCancel() }
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_NEGATIVE = "negative"

        /**
         * Any null text is stored as null, which gives the fallbacks in onCreateDialog.
         */
        @JvmStatic
        fun newInstance(title: String?, message: String?, positiveText: String?, negativeText: String?) =
            ConfirmationDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                    putString(ARG_POSITIVE, positiveText)
                    putString(ARG_NEGATIVE, negativeText)
                }
            }
    }
}
