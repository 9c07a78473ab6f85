package tracking

// Records a visit milestone of the user (e.g. a new user registered) as an analytics event.

import analytics.AnalyticsTracker
import android.content.Context

object VisitTracker {
    @JvmStatic
    fun track(context: Context, name: String, attributes: Map<String, Any?>?) {
        AnalyticsTracker.trackEvent(name, attributes ?: emptyMap(), context)
    }
}
