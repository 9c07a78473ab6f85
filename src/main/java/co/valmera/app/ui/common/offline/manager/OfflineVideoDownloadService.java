/*
 * Runs Media3 downloads for offline playback in a foreground service and reports how they end. The
 * service takes the download manager and notification helper from the application object and shows
 * a progress notification while downloads run. It registers a DownloadNotificationListener that
 * posts a separate notification and an analytics status update whenever a download completes or
 * fails. PlatformScheduler handles job scheduling where the SDK level allows it.
 */
package co.valmera.app.ui.common.offline.manager;

import android.app.Notification;
import android.content.Context;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;
import androidx.media3.exoplayer.scheduler.Requirements;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;

import java.util.List;

import androidx.media3.common.util.NotificationUtil;
import androidx.media3.common.util.Util;

import network.DownloadProgressRelay;

import utils.DateUtils2;

/**
 * A service to download media.
 */
public class OfflineVideoDownloadService extends DownloadService {

    public OfflineVideoDownloadService() {
        // Notification id 1 is the ongoing progress notification, refreshed every 1000 ms on
        // channel offline_download_channel; 0 means no channel description resource.
        super(
                /* foregroundNotificationId= */ 1,
                /* foregroundNotificationUpdateInterval= */ 1000L,
                /* channelId= */ "offline_download_channel",
                /* channelNameResourceId= */ R.string.exo_download_notification_channel_name,
                /* channelDescriptionResourceId= */ 0);
    }

    @Override
    public PlatformScheduler getScheduler() {
        // Below API 21 this returns null, so no job is scheduled there to restart downloads; 1 is
        // the job id PlatformScheduler uses.
        return (Util.SDK_INT >= 21) ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    public DownloadManager getDownloadManager() {
        ValmeraApplication application = (ValmeraApplication) getApplication();
        DownloadManager manager = application.getDownloadManager();
        DownloadNotificationHelper notificationHelper = application.getNotificationHelper();
        // Each call registers a new listener on the application's shared manager. Its notification
        // ids start at 2, so finished-download notifications do not replace the progress
        // notification with id 1.
        manager.addListener(new DownloadNotificationListener(this, notificationHelper, 2));
        return manager;
    }

    @Override
    public Notification getForegroundNotification(List<Download> downloads, @Requirements.RequirementFlags int notMetRequirements) {
        // Builds the progress notification from the current downloads and the requirement flags
        // not yet met, with no tap intent and no message text.
        return ((ValmeraApplication) getApplication())
                .getNotificationHelper()
                .buildProgressNotification(
                        /* context= */ this,
                        R.drawable.ic_download,
                        /* contentIntent= */ null,
                        /* message= */ null,
                        downloads,
                        notMetRequirements);
    }

    public static final class DownloadNotificationListener implements DownloadManager.Listener {

        public final Context context;
        public DownloadProgressRelay analyticsTracker;
        public final DownloadNotificationHelper notificationHelper;
        public int notificationId;

        public DownloadNotificationListener(Context context, DownloadNotificationHelper notificationHelper, int initialNotificationId) {
            // Holds the application context rather than the service.
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            this.notificationId = initialNotificationId;
            // The tracker comes from the application's network helper and is checked for null
            // before every report below.
            analyticsTracker = ((ValmeraApplication) context.getApplicationContext()).getNetworkHelper();
        }


        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            Notification notification;
            if (download.state == Download.STATE_COMPLETED) {
                // A status is sent only when there is a tracker and a non-empty request id; a
                // completed download sends the current time in the pattern below together with its
                // byte count.
                if (analyticsTracker != null && download.request.id != null && !download.request.id.isEmpty()) {
                    analyticsTracker.updateDownloadStatus(download.request.id, download.state, DateUtils2.getCurrentDateTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), download.getBytesDownloaded());
                }
                // The request's custom data bytes, read as UTF-8, become the notification's
                // message.
                notification =
                        notificationHelper.buildDownloadCompletedNotification(
                                context,
                                R.drawable.ic_download_done,
                                /* contentIntent= */ null,
                                Util.fromUtf8Bytes(download.request.data));
            } else if (download.state == Download.STATE_FAILED) {
                if (analyticsTracker != null && download.request.id != null && !download.request.id.isEmpty()) {
                    // A failed download reports "-1" in place of the timestamp, along with the
                    // bytes it had received.
                    analyticsTracker.updateDownloadStatus(download.request.id, download.state, "-1", download.getBytesDownloaded());
                }
                notification =
                        notificationHelper.buildDownloadFailedNotification(
                                context,
                                R.drawable.ic_download_done,
                                /* contentIntent= */ null,
                                Util.fromUtf8Bytes(download.request.data));
            } else {
                // Every other state returns here, so nothing is posted for it.
                return;
            }
            // The post-increment gives each finished download its own id: the first is posted as
            // 2, the next as 3, so earlier notifications stay visible.
            NotificationUtil.setNotification(context, notificationId++, notification);
        }
    }
}
