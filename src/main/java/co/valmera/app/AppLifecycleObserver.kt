/*
 * Reports when the app moves between foreground and background to analytics, but only while a
 * session exists and is valid. The ON_START and ON_STOP handlers each build a one-entry map under
 * "app_current_state" and send it as an "app_state" event with the application context.
 */
package co.valmera.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import data.DataManager
import analytics.AnalyticsTracker
import utils.AppConstants
import java.util.HashMap

class AppLifecycleObserver(val appSession: DataManager?) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        // A null session returns early, so no event is sent.
        appSession ?: return
        if (appSession.isSessionValid()) {
            // A fresh map is built for each event, so no state carries over between calls.
            val appStateMap = HashMap<String, Any>()
            appStateMap["app_current_state"] = AppConstants.StateType.BACKGROUND.type
            AnalyticsTracker.sendEvent("app_state", appStateMap, ValmeraApplication.context)

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        appSession ?: return
        if (appSession.isSessionValid()) {
            val appStateMap = HashMap<String, Any>()
            appStateMap["app_current_state"] = AppConstants.StateType.FOREGROUND.type
            AnalyticsTracker.sendEvent("app_state", appStateMap, ValmeraApplication.context)
        }
    }
}
