/*
 * Keeps one process-wide Firebase Analytics wrapper and forwards named events with an optional
 * bundle.
 */
package co.valmera.app.ui.common.signup

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsHelper private constructor(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun logEvent(context: Context, eventKey: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(eventKey, bundle)
    }

    companion object {
        @Volatile
        private var instance: AnalyticsHelper? = null

        /**
         * Checks the volatile field, then rechecks under the lock, so concurrent first calls build
         * one instance, bound to the application context.
         */
        fun getOrCreate(context: Context): AnalyticsHelper {
            return instance ?: synchronized(this) {
                instance ?: AnalyticsHelper(context.applicationContext).also { instance = it }
            }
        }
    }
}
