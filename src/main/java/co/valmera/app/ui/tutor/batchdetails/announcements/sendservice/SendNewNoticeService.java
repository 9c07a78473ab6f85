/*
 * A started, unbound service that runs each start request as its own MessageSendTask on the shared
 * thread-pool executor, with the service acting as the task's listener. On every start it creates
 * the notification channel on API 26+, injects the presenter and attaches itself to it, then hands
 * the intent's bundle and the start id to a new task. The task's send callbacks forward to the
 * presenter, upload progress appears as a notification keyed by start id, and stopSelf(startId)
 * runs once the task ends. The presenter is detached in onDestroy.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.sendservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonArray;

import androidx.core.content.ContextCompat;

import utils.ErrorLogger;

import injection.InjectorBuilder;

import modules.YoutubeAnalyticsModule;

import notice.SendNoticePresenter;

public class SendNewNoticeService extends Service implements MessageSendTask.SendListener {

    public static final String TAG = SendNewNoticeService.class.getSimpleName();
    /**
     * Set by injectDependencies on each start command; it stays null if the service is destroyed
     * before any start.
     */
    @Inject
    public SendNoticePresenter presenter;

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Must only be called on API 26+, which onStartCommand checks. The channel id must match the
     * one used in showUploadNotification. Android applies sound, vibration and importance only
     * when the channel is first created, so later calls do not change them.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel mChannel = new NotificationChannel("co.valmera.disha.notifications_default",
                "Default",
                NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // raw resource used as the notification sound
        mChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131820553"), attributes);
        // No initial delay, then one 100 ms vibration.
        mChannel.setVibrationPattern(new long[]{0, 100});
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Builds a new component and injects this service again on every start command, before the
     * presenter is used.
     */
    public final void injectDependencies() {
        InjectorBuilder.builder()
                .youtubeAnalyticsModule(new YoutubeAnalyticsModule(this))
                .appComponent(((ValmeraApplication) getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public void onDestroy() {
        // Guards against the presenter never being injected.
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    /**
     * Each start gets its own task and Message. arg1 carries the startId, so the task stops
     * exactly the start that launched it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        injectDependencies();
        presenter.attachView(this);
        Message msg = new Message();
        msg.arg1 = startId;
        // A null intent is treated as a missing bundle; the task skips all sending when the
        // bundle is null but still stops this startId.
        Bundle bundle = intent != null ? intent.getBundleExtra("param_bundle") : null;
        msg.setData(bundle);
        // The task uses the presenter's DataManager for signed upload URLs and the access token.
        MessageSendTask messageSendTask = new MessageSendTask(presenter.getDataManager());
        messageSendTask.setListener(this);
        // The thread-pool executor lets concurrent start requests upload in parallel rather than
        // queue on AsyncTask's default serial executor.
        messageSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);

        // START_STICKY lets the system recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    /**
     * Called on the task's background thread and forwarded to the presenter unchanged.
     */
    @Override
    public void sendNoticeToBatches(int announcementId, int batchId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList, boolean isSmsEnabled) {
        presenter.sendNoticeToBatches(announcementId, batchId, image, doc, audio, message, attendanceItemList, isSmsEnabled);
    }

    @Override
    public void sendNoticeToUsers(int announcementId, int courseId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList, boolean isSmsEnabled) {
        presenter.sendNoticeToUsers(announcementId, courseId, image, doc, audio, message, attendanceItemList, isSmsEnabled);
    }

    @Override
    public void sendNoticeToBatchList(int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList, boolean isSmsEnabled) {
        presenter.sendNoticeToBatchList(startId, batches, image, doc, audio, message, attendanceItemList, isSmsEnabled);
    }

    @Override
    public void sendNoticeWithAttachments(int startId, int courseId, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, ArrayList<Attachment> prefilledAttachment, String message,
                                          JsonArray attendanceItemList, boolean isSmsEnabled, int announcementId) {
        presenter.sendNoticeWithAttachments(startId, courseId, image, doc, audio, prefilledAttachment, message, attendanceItemList, isSmsEnabled, announcementId);
    }

    /**
     * stopSelf(startId) stops the service only if startId is the latest start request. A task that
     * finishes early therefore leaves a later send running.
     */
    @Override
    public void stopServiceWithId(int startId) {
        stopSelf(startId);
    }

    /**
     * Type 1 shows an ongoing upload with an indeterminate bar, type 2 shows completion, and type
     * 3 shows an error. Every type posts under id startId, so each send updates a single
     * notification. Any exception while building or posting is caught and printed.
     */
    @Override
    public void showUploadNotification(boolean isFileUploadNotification, int notifyType, int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> image, ArrayList<String> doc, ArrayList<String> audio, String message, JsonArray attendanceItemList) {
        try {
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,
                    "co.valmera.disha.notifications_default");
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            if (notifyType == 1) {
                if (isFileUploadNotification) {
                    // The count is the attachments gathered so far plus one. For example, 1
                    // gathered with 2 images and 1 document shows "2/3".
                    String uploaded = String.valueOf(attendanceItemList.size() + 1);
                    String total = String.valueOf(doc.size() + image.size() + audio.size());
                    style.bigText(getString(R.string.txt_uploading) + " " + uploaded + "/" + total + " - '" + message + "'");
                } else {
                    style.bigText(getString(R.string.sending_announcement) + " - '" + message + "'");
                }
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
                // A max and progress of 0 with indeterminate set to true draws a running bar
                // without a percentage.
                mBuilder.setProgress(0, 0, true);
                mBuilder.setAutoCancel(false);
            } else if (notifyType == 2) {
                style.bigText(getString(R.string.txt_uploaded) + " - '" + message + "'");
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                mBuilder.setAutoCancel(true);
            } else if (notifyType == 3) {
                style.bigText(getString(R.string.txt_uploading_error) + " - '" + message + "'");
                mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                mBuilder.setAutoCancel(true);
            }

            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setWhen(0);
            mBuilder.setContentTitle(getString(R.string.announcements));
            mBuilder.setStyle(style);
            notificationManager.notify(startId, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to ErrorLogger with this service as the context; the task uses this only for
     * photos.
     */
    @Override
    public File compressFile(File file) {
        return ErrorLogger.compressFile(this, file);
    }
}
