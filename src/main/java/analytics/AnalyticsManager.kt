package analytics

import android.content.Context

/**
 * Keeps the analytics events of this process in order (what AnalyticsTracker sent), one instance per
 * process. The analytics vendor SDK is not served here, so events stay on the device.
 */
class AnalyticsManager private constructor(val context: Context) {

    data class Event(val name: String, val attributes: Map<String, Any?>)

    private val events = mutableListOf<Event>()

    @Synchronized
    fun record(name: String, attributes: Map<String, Any?>) {
        events.add(Event(name, HashMap(attributes)))
    }

    @Synchronized
    fun events(): List<Event> = ArrayList(events)

    companion object {
        @Volatile
        private var instance: AnalyticsManager? = null

        @JvmStatic
        fun getInstance(context: Context): AnalyticsManager =
            instance ?: synchronized(this) {
                instance ?: AnalyticsManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}
