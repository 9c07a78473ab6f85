package co.valmera.app.ui.antmedia.ui.session.activities

/** The live session's poll: whether it is open for answers. */
class PollHelper {
    private var pollEnabled = false

    fun setPollEnabled(enabled: Boolean) {
        pollEnabled = enabled
    }

    fun isPollEnabled() = pollEnabled
}
