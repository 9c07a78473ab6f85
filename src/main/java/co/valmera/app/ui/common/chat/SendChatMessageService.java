/*
 * Sends chat message attachments as a started service that launches one SendChatMessageTask per
 * start with an intent. Each task runs on the AsyncTask thread pool and gets the intent's bundle,
 * with the start id in arg1. When the task finishes, it calls stopSelfById to end that start.
 */
package co.valmera.app.ui.common.chat;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import co.valmera.app.ValmeraApplication;

import javax.inject.Inject;

import chatpresenter.SendChatMessagePresenter;

import injection.InjectorBuilder;

import modules.YoutubeAnalyticsModule;

public class SendChatMessageService extends Service implements SendChatMessageTask.CompletionCallback {


    public static final String TAG = SendChatMessageService.class.getSimpleName();
    @Inject
    public SendChatMessagePresenter presenter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void stopSelfById(int startId) {
        // stopSelf(int) stops only if this id is the latest start, so an earlier task finishing
        // does not end a newer one.
        stopSelf(startId);
    }

    /**
     * Called to inject dependencies
     */
    public final void injectDependencies() {
        InjectorBuilder.builder()
                .youtubeAnalyticsModule(new YoutubeAnalyticsModule(this))
                .appComponent(((ValmeraApplication) getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart with a null intent has no message to send, so that start is ended at
        // once.
        if (intent == null) {
            stopSelf(startId);
            return START_STICKY;
        }
        injectDependencies();
        presenter.onAttach(this);
        SendChatMessageTask task = new SendChatMessageTask(presenter.getDataManager());
        task.setCallback(this);
        Message message = new Message();
        message.arg1 = startId;

        // Key is lowercase here, unlike the attachment service's "PARAM_BUNDLE"; a null intent
        // after a sticky restart is handled at the top of this method.
        Bundle bundle = intent.getBundleExtra("param_bundle");
        message.setData(bundle);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        return START_STICKY;
    }
}
