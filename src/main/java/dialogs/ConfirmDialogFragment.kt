package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import dialoglisteners.ConfirmDialogListener

/**
 * A confirmation dialog that survives rotation: a title, an optional message, and a negative and
 * a positive button (a button with empty text is left out). The screen hears the buttons through
 * [setListener], or only the positive one through [setCallback].
 */
class ConfirmDialogFragment : DialogFragment() {

    /** Only the positive button, for dialogs that just inform. */
    interface Callback {
        fun onPositiveClicked()
    }

    private var listener: ConfirmDialogListener? = null
    private var callback: Callback? = null

    fun setListener(listener: ConfirmDialogListener?) {
        this.listener = listener
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext()).setTitle(args.getString(ARG_TITLE))
        args.getString(ARG_MESSAGE)?.takeIf { it.isNotEmpty() }?.let { builder.setMessage(it) }
        args.getString(ARG_POSITIVE)?.takeIf { it.isNotEmpty() }?.let {
            builder.setPositiveButton(it) { _, _ ->
                listener?.onPositiveClick()
                callback?.onPositiveClicked()
            }
        }
        args.getString(ARG_NEGATIVE)?.takeIf { it.isNotEmpty() }?.let {
            builder.setNegativeButton(it) { _, _ -> listener?.onNegativeClick() }
        }
        return builder.create()
    }

    companion object {
        /** The tag the players show it under. */
        const val TAG = "ConfirmDialogFragment"

        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        @JvmStatic
        fun newInstance(negativeText: String?, positiveText: String?, title: String?, message: String?) =
            ConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_NEGATIVE, negativeText)
                    putString(ARG_POSITIVE, positiveText)
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                }
            }
    }
}
