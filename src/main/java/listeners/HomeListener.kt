package listeners

/** The tutor and parent homes, as their tab pages reach them. */
interface HomeListener {

    interface Callback
}
