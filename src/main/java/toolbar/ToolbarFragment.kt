package toolbar

/** The student home's toolbar: the home implements its listener. */
object ToolbarFragment {

    interface ToolbarListener {
        /** The toolbar asked for the home's content again. */
        fun onRefresh()
    }
}
