package listeners

/** The tutor and parent homes, as their tab pages reach them. */
interface HomeListener {

    interface Callback {
        /** A tab page changed what the home shows: the home fetches its data again. */
        fun reloadData() {}
    }
}
