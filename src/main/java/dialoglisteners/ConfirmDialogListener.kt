package dialoglisteners

/**
 * What a ConfirmDialogFragment tells its screen: the positive or the negative button was pressed.
 */
interface ConfirmDialogListener {
    fun onPositiveClick()

    fun onNegativeClick()
}
