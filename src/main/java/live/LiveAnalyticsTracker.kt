package live

import analytics.AnalyticsTracker
import android.content.Context

/** The live session's actions, sent as analytics events with the session's time. */
class LiveAnalyticsTracker(private val context: Context, private val sessionId: Int) {

    enum class LiveActionSource { TIMES_UP }

    fun track(source: LiveActionSource, timestamp: Long) {
        AnalyticsTracker.trackEvent("live_session_action",
            mapOf("source" to source.name, "session_id" to sessionId, "timestamp" to timestamp), context)
    }
}
