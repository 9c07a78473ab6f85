package analytics

import android.content.Context
import android.util.Log

/**
 * The app's analytics events. [Analytics.initialize] sets who the events belong to (user, org,
 * user type); [Analytics.sendEvent] adds those to the event's attributes and hands it to
 * AnalyticsManager. Nothing is sent before initialize (analytics can be disabled in settings).
 */
class AnalyticsTracker {
    companion object Analytics {
        private const val TAG = "AnalyticsTracker"

        @Volatile
        private var identity: Map<String, String?>? = null

        @JvmStatic
        fun initialize(userId: String?, orgId: String?, userType: String?, context: Context) {
            identity = mapOf("user_id" to userId, "org_id" to orgId, "user_type" to userType)
            AnalyticsManager.getInstance(context)
        }

        @JvmStatic
        fun sendEvent(name: String, attributes: HashMap<String, Any>, context: Context?) {
            val who = identity ?: return
            context ?: return
            val event = HashMap<String, Any?>(attributes).apply { putAll(who) }
            Log.d(TAG, "$name $event")
            AnalyticsManager.getInstance(context).record(name, event)
        }

        /** [sendEvent] under the name most screens call it by. */
        @JvmStatic
        fun logEvent(name: String, attributes: HashMap<String, Any>, context: Context?) = sendEvent(name, attributes, context)

        /** [logEvent] for attributes that may hold empty values (those are left out). */
        @JvmStatic
        @JvmName("logEventOptional")
        fun logEvent(name: String, attributes: Map<String, Any?>, context: Context?) = trackEvent(name, attributes, context)

        /** [sendEvent] for screens that build attributes with empty values (those are left out). */
        @JvmStatic
        fun trackEvent(name: String, attributes: Map<String, Any?>, context: Context?) {
            val present = HashMap<String, Any>()
            attributes.forEach { (key, value) -> if (value != null) present[key] = value }
            sendEvent(name, present, context)
        }

        // home
        /** [initialize] with the signed-in user's profile (the org is this app's). */
        @JvmStatic
        fun setUserProfile(userName: String?, userId: Int, userType: Int, context: Context) =
            initialize(userId.toString(), config.AppConfig.getOrgId(), userType.toString(), context)
        /** Event attributes as the Bundle Firebase Analytics takes (values as text). */
        @JvmStatic
        fun toBundle(attributes: Map<String, Any?>): android.os.Bundle = android.os.Bundle().apply {
            attributes.forEach { (key, value) -> if (value != null) putString(key, value.toString()) }
        }
        /** [trackEvent] under the name the compose screen calls it by. */
        @JvmStatic
        fun track(name: String, attributes: Map<String, Any?>, context: Context?) = trackEvent(name, attributes, context)
    }
}
