package callbacks

/**
 * What a ConfirmationDialogFragment tells its screen: confirmed or cancelled.
 */
interface ConfirmationCallback {
    fun onConfirm()

    fun onCancel()
}
