/*
 * Once per second while a live player exists, updates the seek offset and time label whenever the
 * session is not live.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import kotlinx.coroutines.delay
import utils.ViewUtils

class SeekIncrementLoop(private val activity: LiveSessionActivity) {

    suspend fun run() {
        // The loop only ends when liveExoPlayer becomes null or the coroutine is cancelled at
        // delay.
        while (activity.liveExoPlayer != null) {
            if (!activity.isSessionLive()) {
                activity.updateSeekOffset()
                activity.binding?.controlBar?.tvTime?.text =
                    ViewUtils.formatDuration(activity.liveExoPlayer!!.currentPosition())
            }

            delay(1000)
        }
    }
}
