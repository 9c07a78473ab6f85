/*
 * Passes a broadcast's "referrer" extra to UtmUpdateService as a save request, then forwards the
 * intent to CampaignTrackingReceiver.
 */
package co.valmera.app.ui.common.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import com.google.android.gms.analytics.CampaignTrackingReceiver
import utils.ErrorLogger

class UtmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            intent.extras?.let { bundle ->

                startSaveIntent(context, bundle.getString("referrer") ?: "")

            }

            CampaignTrackingReceiver().onReceive(context, intent)

        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    private fun startSaveIntent(context: Context, utmData: String) {
        val i = Intent(context, UtmUpdateService::class.java)
        i.action = "ACTION_SAVE_UTM"
        i.putExtra("PARAM_UTM_DATA", utmData)

        // From Android O the service is started as foreground; UtmUpdateService's onCreate calls
        // startForeground to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i)
        } else {
            context.startService(i)
        }
    }

}
