/*
 * Runs attachment uploads in the background as a started service, one AttachmentUploadTask per
 * start command that carries an intent. Each start injects the presenter, attaches it, and hands
 * the intent's bundle to a new task on the AsyncTask thread pool, with the start id in the
 * message. The task calls back into this service to compress photos, post progress or failure
 * notifications, and finally submit the request. The service then routes that request to a
 * presenter call chosen by its API tag. A shared counter of running uploads and the latest start
 * id decide when the service may stop itself.
 */
package co.valmera.app.ui.common.attachment;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import injection.InjectorBuilder;

import modules.YoutubeAnalyticsModule;

import uploadpresenter.AttachmentPresenter;

import utils.ErrorLogger;

public class AttachmentUploadService extends Service implements AttachmentUploadTask.UploadCallback {

    /**
     * Set by injectDependencies, which onStartCommand runs on every non-null start before
     * onAttach, so it stays null until the first such start.
     */
    @Inject
    public AttachmentPresenter presenter;

    /**
     * Incremented in onStartCommand just before a task is launched and decremented in stopSelfById
     * when that task finishes; it is read and written from task worker threads, hence atomic.
     */
    private final AtomicInteger activeUploads = new AtomicInteger();
    /**
     * Newest start id seen with a non-null intent; volatile because stopSelfById reads it on a
     * worker thread.
     */
    private volatile int lastStartId;

    /**
     * Called when you want to submit the uploaded request to server
     *
     * @param startId    startId
     * @param jsonObject JsonObject of request
     * @param apiTag     api request tag
     * @param title      notification tile
     * @param id         id according to request
     */
    @Override
    public void submitUploadedRequest(int startId, JsonObject jsonObject, String apiTag, String title, String id) {
        // The switch picks one presenter call per tag; a tag not listed here sends nothing, and
        // the uploads done for it are not submitted.
        switch (apiTag) {
            case "API_CREATE_NEW_NOTIFICATION":
                presenter.createNotification(startId, jsonObject, apiTag, title);
                break;

            case "API_UPDATE_HW":
                presenter.updateHomework(startId, jsonObject, apiTag, title);
                break;

            case "API_CREATE_EDIT_NEW_NOTIFICATION":
                presenter.createEditNotification(startId, jsonObject, apiTag, title, id);
                break;

            case "API_CREATE_FREE_RES_FOLDER":
                presenter.createFreeResourceFolder(startId, jsonObject, apiTag, title);
                break;

            case "API_CREATE_TUTOR_HW":
                presenter.createTutorHomework(startId, jsonObject, apiTag, title);
                break;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Called when you want to show the upload notification
     *
     * @param uploadStatus 1 : Uploading, 2 : Uploaded, 3 : Upload Failed
     * @param startId      startId
     * @param title        notification title
     * @param message      notification message
     */
    @Override
    public void showUploadNotification(int uploadStatus, int startId, String title, String message) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel id must match the one registered in createNotificationChannel on API 26
            // and above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notifications_silent");

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // Status 1 shows an indeterminate progress bar and stays until replaced. Statuses 2
            // and 3 use done or error icons and clear when tapped.
            if (uploadStatus == 1) {
                bigTextStyle.bigText(message);
                builder.setSmallIcon(android.R.drawable.stat_sys_upload);
                builder.setProgress(0, 0, true);
                builder.setAutoCancel(false);
            } else if (uploadStatus == 2) {
                bigTextStyle.bigText(message);
                builder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                builder.setAutoCancel(true);
            } else if (uploadStatus == 3) {
                bigTextStyle.bigText(message);
                builder.setSmallIcon(android.R.drawable.stat_notify_error);
                builder.setAutoCancel(true);
            }
            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setWhen(0);
            builder.setContentTitle(title);
            builder.setStyle(bigTextStyle);
            Notification notification = builder.build();
            // The start id is the notification id, so each later status for the same upload
            // replaces the earlier one, while separate starts get separate notifications.
            notificationManager.notify(startId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: starts with ids 4 and 5 raise the counter to 2. The first task to finish brings it
     * to 1, so the service keeps running. The second brings it to 0 and calls stopSelf(5).
     * stopSelf(int) only stops the service when the id is the most recent start, so a start that
     * arrived in between keeps it alive.
     */
    @Override
    public void stopSelfById(int startId) {
        // The service stops only once every running upload has finished, using the latest start id.
        if (activeUploads.decrementAndGet() <= 0) {
            stopSelf(lastStartId);
        }
    }

    /**
     * Called when you want to compress the file
     *
     * @param fileToUpload fileToUpload
     * @return compressed file
     */
    @Override
    public File compressFile(File fileToUpload) {
        // The returned file replaces the picked photo for the rest of the upload.
        return ErrorLogger.compressImage(AttachmentUploadService.this, fileToUpload);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    /**
     * Creates notification channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "notifications_silent";
        // The user-visible name of the channel.
        CharSequence name = "Silent";
        // High importance with sound and vibration turned off gives prominent but silent upload
        // notifications.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(false);
        mChannel.setSound(null, null);
        mChannel.setVibrationPattern(new long[]{0, 100});
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Called to inject dependencies
     */
    public final void injectDependencies() {
        // Builds a new component on every call and injects into this service, so the presenter
        // field is replaced on each start.
        InjectorBuilder.builder()
                .youtubeAnalyticsModule(new YoutubeAnalyticsModule(this))
                .appComponent(((ValmeraApplication) getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public void onDestroy() {
        // The presenter is null if the service is destroyed before any start with an intent.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart with nothing to upload. The service stops only
        // if no task is running; otherwise the running tasks stop it through stopSelfById.
        if (intent == null) {
            if (activeUploads.get() == 0) {
                stopSelf(startId);
            }
            return START_STICKY;
        }
        // Recorded before the task is launched so that stopSelfById always stops with the newest
        // id.
        lastStartId = startId;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }

        injectDependencies();
        // Attached before the task starts so the presenter has this service as its view when
        // submitUploadedRequest reaches it.
        presenter.onAttach(this);

        AttachmentUploadTask uploadTask = new AttachmentUploadTask(presenter.getDataManager());
        uploadTask.setCallback(this);
        Message message = new Message();
        // The task reads the start id from arg1 and uses it for notification ids and for
        // stopSelfById.
        message.arg1 = startId;

        // Under START_STICKY the system may restart the service with a null intent, which is
        // handled at the top of this method.
        Bundle bundle = intent.getBundleExtra("PARAM_BUNDLE");
        message.setData(bundle);
        // Counted before execution so that a task that finishes quickly cannot drive the counter
        // to zero while this upload is still uncounted.
        activeUploads.incrementAndGet();
        // The thread pool executor lets several uploads run in parallel instead of queuing on the
        // default serial executor.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        return START_STICKY;
    }
}
