/*
 * Runs receipt downloads as a started service. Each start command hands the intent's
 * "param_bundle" extra and its start ID to a new ReceiptDownloadTask, with this service as the
 * task's listener. The task calls back to pick the target file, to post downloading, done and
 * error notifications, and to report that it has finished so the service can stop for that start
 * ID. The start ID doubles as the notification ID, so every update for one download replaces a
 * single notification on the channel this service creates.
 */
package co.valmera.app.ui.tutor.feemanagement.downloadreceipt;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;

import java.io.File;

import utils.AttachmentDownloader;
import utils.FileUtils;

public class DownloadPaymentReceiptService extends Service implements ReceiptDownloadTask.ReceiptDownloadListener {
    public static final String TAG = DownloadPaymentReceiptService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDownloadFinished(int startId) {
        // stopSelf with a start ID stops the service only when that ID is the latest one
        // delivered, so a newer pending request keeps it running.
        stopSelf(startId);
    }

    @Override
    public File resolveDestinationFile(String url) {
        return FileUtils.getDownloadFile(this, url);
    }

    /**
     * Each call posts under notifId and replaces any earlier notification with that ID. Type 1
     * shows progress, 2 marks completion with a tap-to-open action, and 3 shows an error. Any
     * other value sets neither text nor icon.
     */
    @Override
    public void updateNotification(int type, int notifId, File file, long current, long total) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "co.valmera.tutorapp.notifications_default");
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();

            if (type == 1) {
                if (file != null) {
                    bigText.bigText(getString(R.string.txt_downloading) + " \"" + file.getName() + "\"");
                } else {
                    bigText.bigText(getString(R.string.txt_downloading));
                }

                // Shown callers always pass -1 here, which gives an indeterminate bar. Real counts
                // such as 512 of 2048 would fill a quarter of a determinate bar, cast to int.
                if (current != -1 && total != -1) {
                    builder.setProgress((int) current, (int) total, false);
                } else {
                    builder.setProgress(0, 0, true);
                }

                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                builder.setAutoCancel(false);
            } else if (type == 2) {
                if (file != null) {
                    bigText.bigText(getString(R.string.txt_downloaded) + " \"" + file.getName() + "\"");
                } else {
                    bigText.bigText(getString(R.string.txt_downloaded));
                }
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                builder.setAutoCancel(true);

                if (file != null) {
                    // When FileUtils gives no intent, the notification is posted with no tap
                    // action.
                    Intent intent = FileUtils.getOpenFileIntent(this, file);
                    if (intent != null) {
                        // The request code comes from the current time, so each finished download
                        // gets its own PendingIntent. FLAG_UPDATE_CURRENT therefore does not
                        // overwrite an earlier one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                                (int) System.currentTimeMillis(),
                                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentIntent(pendingIntent);
                    }
                }
            } else if (type == 3) {
                if (file != null) {
                    bigText.bigText(getString(R.string.txt_downloading_error) + " \"" + file.getName() + "\"");
                } else {
                    bigText.bigText(getString(R.string.txt_downloading_error));
                }
                builder.setSmallIcon(android.R.drawable.stat_notify_error);
                builder.setAutoCancel(true);
            }

            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // Priority 2 is the maximum level, used by Android versions that predate channels.
            builder.setPriority(2);
            builder.setWhen(0L);
            builder.setContentTitle(ValmeraApplication.appContext.getString(R.string.drawer_option_payments));
            builder.setStyle(bigText);

            notificationManager.notify(notifId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel ID must stay equal to the one the builder uses in updateNotification. High
     * importance with lights and vibration makes these notifications stand out.
     */
    @TargetApi(26)
    public final void createNotificationChannel() {
        // Creates the default notification channel (API 26+ only)
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel("co.valmera.tutorapp.notifications_default", "Default", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.silent;
        Uri soundUri = Uri.parse(uri);
        channel.setSound(soundUri, audioAttributes);

        // The pattern waits 0 ms, then vibrates once for 100 ms.
        channel.setVibrationPattern(new long[]{0, 100});
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * This runs on the main thread, so the work goes to AsyncTask's thread pool, where several
     * start commands can download in parallel.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // A restart after a kill brings a null intent and nothing to download.
        if (intent == null) {
            stopSelf(startId);
            return START_STICKY;
        }
        Message message = new Message();
        // arg1 carries the start ID, which the task uses both as the notification ID and for
        // stopSelf.
        message.arg1 = startId;
        // A missing bundle leaves the message without data, and the task then only finishes.
        message.setData(intent.getBundleExtra("param_bundle"));
        ReceiptDownloadTask receiptDownloadTask = new ReceiptDownloadTask();
        receiptDownloadTask.setListener(this);
        receiptDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        return START_STICKY;
    }

}
