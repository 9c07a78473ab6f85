/*
 * Handles each timer callback. It updates the timer text and reports elapsed seconds to the view
 * model every few ticks through a shared counter. When the value is -1, it ends the session and
 * records that the time is up.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import databinding.LayoutTimerBinding
import formatting.TimeFormatter
import kotlin.jvm.internal.Ref
import live.LiveAnalyticsTracker
import utils.hasReached

/**
 * TimerTickHandler - Handles timer tick updates
 */
class TimerTickHandler(
    private val tickCounter: Ref.IntRef,
    private val activity: LiveSessionActivity,
    private val binding: LayoutTimerBinding
) : (Long) -> Unit {

    override fun invoke(timeMillis: Long) {
        // Periodically reports the session time to the view model
        if (tickCounter.element.hasReached(10)) {
            // The counter is reset to 1 and then incremented below, so the next report waits until
            // it climbs back to 10.
            tickCounter.element = 1
            val timeElapsed = timeMillis / 1000
            activity.mLiveSessionViewModel.updateSessionTime(timeElapsed.toInt(), activity.sessionId)
        }
        tickCounter.element++

        val formattedTime = TimeFormatter.format(timeMillis)
        binding.timerText.text = formattedTime

        // Minus one marks the end of the timer. The report above uses Long division, so -1 / 1000
        // gives 0 seconds.
        if (timeMillis == -1L) {
            binding.timerText.text = "0sec"
            if (!activity.isSessionLocked() && activity.getPlaybackJob() != null) {
                activity.binding?.controlBar?.endSessionButton?.performClick()
            }
            if (activity.getPlaybackJob() == null) {
                activity.mLiveSessionViewModel.observeParticipantCount()
            }

            activity.mLiveSessionViewModel.getAnalyticsTracker()?.let { tracker ->
                tracker.track(LiveAnalyticsTracker.LiveActionSource.TIMES_UP, activity.mLiveSessionViewModel.getSessionTimestamp())
            }
            activity.mLiveSessionViewModel.setTimerEnded(true)
        }
    }
}
