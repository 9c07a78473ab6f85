package listeners

/** The two buttons of an AddOptionDialog, each given the text typed. */
interface InputDialogListener {
    fun onNegativeClicked(value: String)

    fun onPositiveClicked(value: String)
}
