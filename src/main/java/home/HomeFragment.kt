package home

/** The student home as its tab pages reach it. */
object HomeFragment {

    interface HomeListener {
        /** The course card above the tabs should be fetched again (after a purchase). */
        fun refreshStickyCard()

        /** Pull-to-refresh of the page shown is turned on or off. */
        fun setRefreshEnabled(enabled: Boolean)
    }
}
