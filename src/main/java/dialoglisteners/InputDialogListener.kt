package dialoglisteners

/** What an InputDialog tells its screen: a button was pressed, with the text typed so far. */
interface InputDialogListener {
    fun onNegativeClick(text: String)

    fun onPositiveClick(text: String)
}
