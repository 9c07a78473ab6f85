package callbacks

/** A list picker's one-shot signal to its screen (MultiItemSelectorFragment: list ready, Done tapped). */
fun interface SelectionDoneCallback {
    fun onAction()
}
