/*
 * Handles an AppUpdateInfo passed to it as a one-argument function, and starts an in-app update
 * flow on the activity only when an update is available and the chosen type, immediate or
 * flexible, is allowed.
 */
package co.valmera.app.ui.common.loginV2

import android.content.IntentSender
import co.valmera.app.ValmeraApplication
import com.google.android.play.core.appupdate.AppUpdateInfo
import utils.ErrorLogger

class AppUpdateCallback(
    private val immediate: Boolean,
    private val activity: LoginLandingActivity
) : Function1<AppUpdateInfo, Unit> {

    override fun invoke(p1: AppUpdateInfo) {
        handleUpdateInfo(p1)
    }

    fun handleUpdateInfo(appUpdateInfo: AppUpdateInfo) {
        // Update type: 1 = immediate, 0 = flexible
        val updateAvailable = appUpdateInfo.updateAvailability() == 2
        if (updateAvailable && appUpdateInfo.isUpdateTypeAllowed(if (immediate) 1 else 0)) {
            try {
                if (immediate) {
                    (activity.application as ValmeraApplication).isInitialized = false
                }

                // If the activity's appUpdateManager is null, nothing starts. Request code 70
                // marks an immediate flow and 69 a flexible one, so the two results can be told
                // apart.
                activity.appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    if (immediate) 1 else 0,
                    activity,
                    if (immediate) 70 else 69
                )
            } catch (e: IntentSender.SendIntentException) {
                // The failure is only logged. It is not rethrown and not retried.
                ErrorLogger.w(e)
            }
        }
    }
}
