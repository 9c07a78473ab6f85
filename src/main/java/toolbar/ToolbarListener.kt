package toolbar

/** What a home's toolbar asks of the home that shows it (tutor and parent homes). */
interface ToolbarListener {

    interface Callback {
        /** The toolbar's items should be fetched again (the parent home re-reads their state). */
        fun onToolbarRefresh() {}
    }
}
