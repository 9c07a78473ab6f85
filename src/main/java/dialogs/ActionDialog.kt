/*
 * Builds a ConfirmDialog whose button callbacks reach an ActionDialogListener through a private
 * adapter. Once the parent has created the dialog, it can reveal an info line below the message.
 */
package dialogs

import android.content.Context
import android.os.Bundle

/**
 * A ConfirmDialog that can add an info line under its message ([showInfo], [infoText]); its
 * listener hears onConfirm/onCancel.
 */
class ActionDialog @JvmOverloads constructor(
    context: Context,
    requestId: Int,
    imageRes: Int,
    titleString: String?,
    subTitleString: String?,
    yesBtnString: String?,
    listener: ActionDialogListener?,
    closeOnConfirm: Boolean = true,
    closeText: String? = "",
    private val showInfo: Boolean = false,
    private val infoText: String? = null,
    showRequestLoader: Boolean = false,
) : ConfirmDialog(
    context, requestId, imageRes, titleString, subTitleString, yesBtnString,
    listener?.let { ActionListenerAdapter(it) }, closeOnConfirm, closeText, showRequestLoader
) {

    /** The two buttons of an ActionDialog, with the dialog's request id. */
    interface ActionDialogListener {
        fun onConfirm(requestId: Int)

        fun onCancel(requestId: Int)
    }

    // Positive maps to onConfirm and negative to onCancel, with the request id passed through
    // unchanged; a null listener hands the parent null.
    private class ActionListenerAdapter(private val listener: ActionDialogListener) : ConfirmDialogListener {
        override fun onPositiveClick(requestId: Int) = listener.onConfirm(requestId)

        override fun onNegativeClick(requestId: Int) = listener.onCancel(requestId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both showInfo and non-empty text are needed; otherwise tvInfo keeps whatever visibility
        // the layout gives it.
        if (showInfo && !infoText.isNullOrEmpty()) {
            binding.tvInfo.text = infoText
            binding.tvInfo.visibility = android.view.View.VISIBLE
        }
    }
}
