/*
 * Runs playback and subscriber updates one intent at a time on the IntentService worker thread, as
 * a foreground service. onHandleIntent reads an integer PARAM_TYPE and maps it to one presenter
 * call, with content id, timestamp and counts taken from extras. onCreate posts the foreground
 * notification first. The presenter is injected and attached again for each intent before
 * dispatch.
 */
package co.valmera.app.ui.common.jwplayer.updatesubscriberservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.jwplayer.SubscriberData;



import javax.inject.Inject;

import androidx.core.app.NotificationCompat;

import injection.InjectorBuilder;

import modules.YoutubeAnalyticsModule;

public class SubscriberUpdateService extends IntentService {
    @Inject
    public SubscriberUpdatePresenter presenter;

    public SubscriberUpdateService() {
        // The name labels the worker thread that runs onHandleIntent.
        super("SubscriberUpdateService");
        // Asks the system to deliver the Intent again if
        // the service is killed before it finishes executing onHandleIntent()
        setIntentRedelivery(true);
    }

    /**
     * Injects dependencies for the service.
     */
    public final void injectDependencies() {
        // Builds an injector from the application's component plus a YoutubeAnalyticsModule bound
        // to this service, then fills the presenter field; presenter must not be used before this
        // runs.
        InjectorBuilder.builder().youtubeAnalyticsModule(new YoutubeAnalyticsModule(this)).appComponent(((ValmeraApplication) getApplication()).getAppComponent()).build().inject(this);
    }

    /**
     * Holds the PARAM_TYPE of the most recent intent, or -1 when that extra was absent; being
     * static, it outlives the service instance.
     */
    public static int lastRequestType = -1;

    /**
     * Called when the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        {
            // Notification channels exist only from Android 8, so the channel is created there
            // before a notification that names its id is built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(contentSyncChannelId,
                        offlineSyncChannelName, NotificationManager.IMPORTANCE_MIN);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            Notification notification = new NotificationCompat.Builder(this, contentSyncChannelId).build();
            // Android 14 and later take an explicit foreground service type; both branches use
            // notification id 101.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                startForeground(101, notification);
            }
        }

    }

    /**
     * Called when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        // presenter is injected only in onHandleIntent, so it is still null if the service is
        // destroyed before handling any intent.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    /**
     * Handles the work required to process an Intent in a background thread.
     *
     * @param intent The intent passed to the service.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // Injection and attach run before the null check, so even a null intent leaves an attached
        // presenter.
        injectDependencies();
        presenter.attachService(this);

        if (intent != null) {
            lastRequestType = intent.getIntExtra("PARAM_TYPE", -1);
            // A missing PARAM_TYPE yields -1, which, like any value outside 1 to 5, reaches
            // updateSubscriber in the default branch.
            switch (lastRequestType) {
                case 1:
                    presenter.updateContentCount(intent.getStringExtra("PARAM_ID"), intent.getStringExtra("PARAM_TIME_STAMP"), intent.getIntExtra("PARAM_COUNT", 1));
                    break;
                case 2:
                    presenter.updateWatchDuration(intent.getStringExtra("PARAM_ID"), intent.getStringExtra("PARAM_TIME_STAMP"), intent.getLongExtra("PARAM_DURATION", -1), intent.getLongExtra("PARAM_LAST_SEEK", -1), intent.getLongExtra("PARAM_CURRENT_WATCH_DURATION", 0));
                    // falls through: the last seek position is sent as well
                case 3:
                    presenter.updateLastSeek(intent.getStringExtra("PARAM_ID"), intent.getStringExtra("PARAM_TIME_STAMP"), intent.getLongExtra("PARAM_LAST_SEEK", -1));
                    break;
                case 4:
                    presenter.syncPendingUpdates();
                    break;
                case 5:
                    int resType = intent.getIntExtra("PARAM_OFFLINE_VIEW", 1);
                    presenter.updateOfflineView(intent.getStringExtra("PARAM_ID"), resType);
                    break;
                default:
                    presenter.updateSubscriber((SubscriberData) intent.getSerializableExtra("PARAM_SUBSCRIBER_DATA"));
            }
        } else System.out.println("intent null");
    }

    /**
     * Used by onCreate both to create the channel and to build the notification on it;
     * offlineSyncChannelName is the channel name shown to the user.
     */
    public static String contentSyncChannelId = "Content Sync";
    public static String offlineSyncChannelName = "Offline Download Sync";

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
