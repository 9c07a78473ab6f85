/*
 * Handles save and post requests for campaign referrer data on the IntentService worker thread
 * while running in the foreground. onCreate creates a minimum-importance notification channel and
 * enters the foreground before any intent is handled. onHandleIntent injects a UtmPresenter,
 * attaches this service and dispatches on the action. onDestroy notifies the presenter.
 */
package co.valmera.app.ui.common.splash.updateUtm

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import co.valmera.app.ValmeraApplication
import injection.InjectorBuilder
import modules.YoutubeAnalyticsModule
import javax.inject.Inject

class UtmUpdateService : IntentService("UtmUpdateService") {

    private val foregroundNotificationId = 111
    private val channelId = "UPDATE_SERVICE_NOTIFICATION_ID"

    /**
     * Assigned by injectDependencies at the start of every onHandleIntent call, so each intent is
     * handled by a freshly injected presenter.
     */
    @Inject
    lateinit var presenter : UtmPresenter

    init {
        // Instruct the system to recreate the service after it's killed.
        setIntentRedelivery(true)
    }

    private fun injectDependencies() {
        InjectorBuilder.getInstance()
            .module(YoutubeAnalyticsModule(this))
            .appComponent((application as ValmeraApplication).appComponent).build().inject(this)
    }

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(channelId, "New Install", NotificationManager.IMPORTANCE_MIN)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // An empty notification is enough for startForeground, which must run here because a
        // service started with startForegroundService has to enter the foreground promptly.
        val notification = NotificationCompat.Builder(this, channelId).build()

        // Only on versions above API 33 does the service declare the short-service foreground
        // type; otherwise the two-argument form is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
            startForeground(
                foregroundNotificationId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
            )
        else
            startForeground(foregroundNotificationId, notification)

    }

    override fun onDestroy() {
        presenter.onServiceDestroy()
        super.onDestroy()
    }

    override fun onHandleIntent(intent: Intent?) {
        injectDependencies()
        presenter.attach(this)
        try {
            // The save action keeps the referrer the install broadcast carried, with the campaign
            // kept so far; the post action sends them. Other actions fall through.
            when (intent?.action) {
                "ACTION_SAVE_UTM" -> {
                    presenter.saveUtmData(intent.getStringExtra("PARAM_UTM_DATA"))
                }
                "ACTION_POST_UTM" -> {
                    presenter.postUtmData()
                }
            }

        } catch (e: Exception) {
            // Exceptions are not rethrown, so one failed request does not stop later queued
            // intents; they are logged only when they carry a message.
            if (!TextUtils.isEmpty(e.message)) Log.d("PARAM_UTM_DATA", e.message ?: "")
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
    }
}
