/*
 * Takes four string extras from each incoming intent, packs them into a JSON object and hands it
 * to an injected presenter to send. IntentService runs intents one at a time on a worker thread.
 * Injection runs at the start of every onHandleIntent, so each intent gets a newly built
 * presenter, and onDestroy detaches the one injected last.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import analytics.YoutubeAnalyticsPresenter;

import co.valmera.app.ValmeraApplication;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import injection.InjectorBuilder;

import modules.YoutubeAnalyticsModule;

public class YoutubeAnalyticsService extends IntentService {

    @Inject
    public YoutubeAnalyticsPresenter presenter;

    public String sourceId;
    public String source;
    public String videoId;
    public String duration;

    public YoutubeAnalyticsService() {
        super("SubscriberUpdateService");
        // With redelivery on, if the process dies before onHandleIntent returns, the system
        // restarts the service and delivers the most recent intent again.
        setIntentRedelivery(true);
    }

    public final void inject() {
        InjectorBuilder
                .builder()
                .youtubeAnalyticsModule(new YoutubeAnalyticsModule(this))
                .appComponent(((ValmeraApplication) getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Injection runs before the null check, so the presenter is set even for a null intent and
        // onDestroy has something to detach.
        inject();

        if (intent != null) {
            try {

                sourceId = intent.getStringExtra("PARAM_SOURCE_ID");
                source = intent.getStringExtra("PARAM_SOURCE");
                videoId = intent.getStringExtra("PARAM_VIDEO_ID");
                duration = intent.getStringExtra("PARAM_DURATION");
                JSONObject jsonObject = new JSONObject();
                // org.json drops a key whose value is put as null, so a missing extra leaves that
                // key out of the payload instead of failing.
                jsonObject.put("source", source);
                jsonObject.put("sourceId", sourceId);
                jsonObject.put("videoId", videoId);
                jsonObject.put("duration", duration);
                presenter.sendYoutubeAnalytics(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
