/*
 * Starts a poll on the session screen when the poll is active by clearing the options and arming a
 * timer; an inactive poll does nothing.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

class PollDataUpdate(
    private val isPollActive: Boolean,
    private val activity: LiveSessionActivity,
) : Runnable {

    override fun run() {
        if (isPollActive) {
            LiveSessionActivity.setPollOptions(activity, mutableListOf())
            LiveSessionActivity.getCreatedPoll(activity)?.apply {
                // Duration is taken in seconds with 60 as the default, so a duration of 30 gives
                // 30000 ms.
                LiveSessionActivity.startPollTimer(
                    activity, (this.duration ?: 60) * 1000L
                )
                LiveSessionActivity.getPollHelper(activity).setPollEnabled(true)
                LiveSessionActivity.getLiveSessionViewModel(activity)
                    .updatePollData(LiveSessionActivity.getCreatedPoll(activity), true)
            }
        }
    }
}
