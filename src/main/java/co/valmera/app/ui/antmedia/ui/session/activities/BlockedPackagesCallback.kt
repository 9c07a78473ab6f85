/*
 * Reacts to the harmful-app check before a live session starts. A non-empty list, while the scope
 * is still active, is logged to analytics and shown as a warning dialog. An empty list, or a scope
 * that is no longer active, closes any open warning dialog and lets the session proceed.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.Bundle
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import utils.AppLogger
import utils.HarmfulAppChecker

internal class BlockedPackagesCallback(private val scope: CoroutineScope, private val activity: LiveSessionActivity) : HarmfulAppChecker.HarmfulPackagesListener {

    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
        // The warning branch runs only when both conditions hold, so an empty list or an inactive
        // scope leads to proceedWithSession.
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            AppLogger.d("LiveSessionActivity", "onBlockedPackagesFetched: ABORT")
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()
            // joinToString uses its default ", " separator, so ["p1", "p2"] is logged as "p1, p2".
            bundle.putString("app_name", harmfulPackageNames.joinToString())
            firebaseAnalytics.logEvent("recording", bundle)
            activity.showBlockedPackagesWarning()
            // The dialog is read after showBlockedPackagesWarning, so the title and message go to
            // whatever dialog that call leaves in place.
            activity.blockedAppsDialog?.setTitle(R.string.warning)
            val instance = activity.blockedAppsDialog
            if (instance != null) {
                // The names follow the string with no separator and one per line, giving
                // "<text>p1\np2".
                instance.setMessage("${activity.getString(R.string.please_uninstall_following_apps)}${harmfulPackageNames.joinToString("\n")}")
            }
        } else {
            AppLogger.d("LiveSessionActivity", "onBlockedPackagesFetched: AFFIRMATIVE")
            val instance = activity.blockedAppsDialog
            // The dialog is dismissed only while it is showing.
            if (instance != null && instance.isShowing) {
                instance.dismiss()
            }
            activity.proceedWithSession()
        }
    }

}
