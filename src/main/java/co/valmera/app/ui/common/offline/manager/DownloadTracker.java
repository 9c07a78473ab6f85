package co.valmera.app.ui.common.offline.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.jwplayer.JWSignatureData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.common.offline.player.OfflineDrmHelper;

import utils.AppConstants.DownloadState;
import utils.AppConstants.YesNo;
import utils.ErrorLogger;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import downloads.DownloadProgressListener;
import androidx.media3.common.util.Util;
import com.google.gson.JsonObject;
import scheduler.SchedulerProvider;
import tuples.Trio;
import upload.DownloadFailedEvent;
import utils.DownloadStateUtils;
import utils.ViewUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds both the download map and the per-request context that handleDownloadAction sets and the
 * asynchronous callbacks read.
 */
public class DownloadTracker {

    /**
     * Callback that DownloadManagerListener calls for every reported change and every removal,
     * after the downloads map has been updated.
     */
    public interface DownloadsObserver {
        void onDownloadsChanged();
    }

    /**
     * FIFO of (title, media uri, contentId) trios waiting for a signed fetch; onClick adds a trio
     * only when contains returns false, and entries are matched against download ids by comparing
     * the uri's string form.
     */
    public Queue<Trio<String, Uri, String>> pendingQueue;
    /**
     * The trio whose signed fetch is in flight or whose download reached the queued state; while
     * it is null, onClick fetches immediately instead of waiting for the listener.
     */
    public Trio<String, Uri, String> pendingRequest = null;
    public final Context context;
    /**
     * Milliseconds of the last handleDownloadAction call; onDownloadChanged compares the elapsed
     * time against 15000.
     */
    public Long lastUpdateTime = 0l;

    public final DataSource.Factory dataSourceFactory;
    public final CopyOnWriteArraySet<DownloadsObserver> listeners;
    /**
     * Keyed by Uri.parse(request.id); request ids are the mediaUrl strings passed to
     * buildDownloadRequest, so lookups work with the original media URI.
     */
    public final HashMap<Uri, Download> downloads;
    public final DownloadIndex downloadIndex;

    public final Map<TrackGroup, TrackSelectionOverride> trackOverrides;

    public TrackSelectionDialog trackSelectionDialog;

    /**
     * Default parameters with the lowest bitrate forced; only createDrmDownloadHelper passes them
     * to a helper.
     */
    public final DefaultTrackSelector.Parameters trackSelectorParameters;
    public String cacheKey;
    public Uri mediaUri;
    public int courseId;
    public int contentType;
    public int downloadPolicy;
    public String contentId = null;
    public CompositeDisposable compositeDisposable;
    public DataManager apiService;
    public SchedulerProvider schedulers;
    public DownloadProgressListener progressListener;
    public TrackerUpdateListener updateListener;
    /**
     * Latest PendingDownload; the next one copies its trackSelections, and the listener reuses its
     * fragmentManager for queued fetches.
     */
    public PendingDownload currentDownload;
    /**
     * When true, the next onPrepared skips the dialog and applies the carried-over
     * trackSelections; onClick and the listener set it, handleDownloadAction clears it.
     */
    public boolean downloadWaiting;

    public RenderersFactory renderersFactory;

    /**
     * Set by prepareDrmDownload just before createDrmDownloadHelper reads it, so it must be
     * assigned before that helper is built.
     */
    public DrmSessionManager drmSessionManager = null;

    /**
     * Keeps only the application context, then registers the manager listener before loading the
     * index so the map is filled from the start and updated by later events.
     */
    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager, DataManager apiService, SchedulerProvider schedulers) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        this.apiService = apiService;
        this.schedulers = schedulers;
        downloadIndex = downloadManager.getDownloadIndex();
        trackSelectorParameters = DownloadHelper.getDefaultTrackSelectorParameters(context)
                .buildUpon()
                .setForceLowestBitrate(true)
                .build();

        DefaultTrackSelector.Parameters parameters = DownloadHelper.getDefaultTrackSelectorParameters(context)
                .buildUpon()
                .build();
        // Takes the overrides map of an otherwise unchanged default parameter set.
        trackOverrides = parameters.overrides;
        compositeDisposable = new CompositeDisposable();
        downloadManager.addListener(new DownloadManagerListener());
        pendingQueue = new LinkedBlockingQueue<>();

        //Load Downloads
        loadExistingDownloads();

    }


    /**
     * Runs on the thread started in onSignatureReceived; builds the DRM session manager from the
     * content id and the signed manifest and license URLs, then a PendingDownload whose helper
     * uses that manager.
     */
    private void prepareDrmDownload(String contentId, JWSignatureData jwSignatureData, FragmentManager fragmentManager, String title) {

        drmSessionManager = OfflineDrmHelper.createDrmSessionManager(contentId, jwSignatureData.getDrmUrls().getManifestUrl(), jwSignatureData.getDrmUrls().getLicenseUrl(),"");

        // The download id stays mediaUri rather than the manifest URL, so the map and progress
        // events keep using the original media URI.
        currentDownload = new PendingDownload(fragmentManager, createDrmDownloadHelper(renderersFactory, jwSignatureData.getDrmUrls().getManifestUrl()), title, mediaUri.toString());

    }

    public Queue<Trio<String, Uri, String>> getPendingQueue() {
        return pendingQueue;
    }

    /**
     * Four outcomes: a non-empty error gives a toast and a DownloadFailedEvent; DRM URLs with both
     * license and manifest go to prepareDrmDownload; DRM URLs with either one null prepare
     * nothing; no DRM URLs builds a helper on the plain signed URL.
     */
    private void onSignatureReceived(String contentId, FragmentManager fragmentManager, String title, JWSignatureData jwSignatureData) throws Exception {
        if (jwSignatureData.getError() != null && !jwSignatureData.getError().isEmpty()) {
            Toast.makeText(context, jwSignatureData.getError(), Toast.LENGTH_SHORT).show();
            ((ValmeraApplication) context.getApplicationContext()).getPrimaryEvents().send(new DownloadFailedEvent());
            return;
        }

        if (jwSignatureData.getDrmUrls() != null) {
            if (jwSignatureData.getDrmUrls().getLicenseUrl() != null && jwSignatureData.getDrmUrls().getManifestUrl() != null) {
                //Got DRM data

                new Thread(() -> prepareDrmDownload(contentId, jwSignatureData, fragmentManager, title)).start();

            }
        } else {
            // Download the plain url if there are no DRM urls
            currentDownload = new PendingDownload(fragmentManager, createDownloadHelper(Uri.parse(jwSignatureData.getUrl()), this.cacheKey, renderersFactory), title, this.mediaUri.toString());

        }
    }

    /**
     * Requests the signature for the mediaUri field, not a parameter, so callers set mediaUri
     * first; the result is observed on the ui scheduler and the subscription is kept in
     * compositeDisposable.
     */
    public final void fetchSignedData(FragmentManager fragmentManager, String title, String contentId) {

        compositeDisposable.add(apiService.getJwSignature(apiService.getAccessToken(), mediaUri.toString(), contentId, true)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(jwSignatureData -> onSignatureReceived(contentId, fragmentManager, title, jwSignatureData), throwable -> onSignatureError(throwable)));

    }

    /**
     * Only RetrofitException is acted on: a toast for a non-empty message, then a
     * DownloadFailedEvent; any other throwable is dropped.
     */
    private void onSignatureError(Throwable throwable) throws Exception {
        if (throwable instanceof RetrofitException) {
            String errMsg = ((RetrofitException) throwable).getErrorMessage();
            if (!errMsg.isEmpty()) {
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            }
            ((ValmeraApplication) context.getApplicationContext()).getPrimaryEvents().send(new DownloadFailedEvent());
        }

    }

    /**
     * True for every known state except failed, so queued, stopped and completed downloads also
     * count.
     */
    public boolean isDownloading(Uri uri) {
        Download download = downloads.get(uri);
        return download != null && download.state != Download.STATE_FAILED;
    }

    /**
     * The cursor is closed by try-with-resources; an IOException only logs, leaving whatever
     * entries were read before it.
     */
    public final void loadExistingDownloads() {
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                downloads.put(Uri.parse(download.request.id), download);
            }
        } catch (IOException e) {
            Log.w("DownloadTracker", "Failed to query downloads", e);
        }
    }

    /** Whether the content at uri has been downloaded completely. */
    public boolean isDownloaded(Uri uri) {
        Download download = downloads.get(uri);
        return download != null && download.state == Download.STATE_COMPLETED;
    }

    /**
     * The map is not cleared here; entries go away as onDownloadRemoved reports each removal.
     */
    public void removeAllDownloads() {
        DownloadService.sendRemoveAllDownloads(context, OfflineVideoDownloadService.class, false);
    }

    /**
     * Does nothing for a URI not in the map.
     */
    public void removeDownload(Uri uri) {
        Download download = downloads.get(uri);

        if (download != null) {
            DownloadService.sendRemoveDownload(context, OfflineVideoDownloadService.class, download.request.id, false);
        }
    }

    public void setUpdateListener(TrackerUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Stores the per-call context before branching, because the signature, prepare and dialog
     * callbacks read these fields later.
     */
    public void handleDownloadAction(FragmentManager fragmentManger, String title, Uri uri, String cacheKey, RenderersFactory renderersFactory, Boolean shouldRemove, int downloadPolicy, String contentId, int courseId, int contentType) {
        lastUpdateTime = System.currentTimeMillis();
        this.courseId = courseId;
        this.cacheKey = cacheKey;
        this.renderersFactory = renderersFactory;
        this.contentId = contentId;
        this.contentType = contentType;
        this.mediaUri = uri;
        this.downloadWaiting = false;
        this.downloadPolicy = downloadPolicy;

        Download download = downloads.get(uri);
        // The progress listener is fetched again from the application on each call.
        progressListener = ((ValmeraApplication) context.getApplicationContext()).getNetworkHelper();

        if (download != null) {
            int eventStatus;
            if (shouldRemove) { // Remove the file
                // Drops the matching queued trio first so the listener will not start it again
                // after the removal.
                for (Trio<String, Uri, String> pendingDownload : pendingQueue) {
                    if (pendingDownload.second().toString().equals(download.request.id)) {
                        pendingQueue.remove(pendingDownload);
                        break;
                    }
                }
                eventStatus = DownloadState.DOWNLOAD_REMOVE.getState();
                Toast.makeText(context, context.getString(R.string.removing_download), Toast.LENGTH_SHORT).show();
                DownloadService.sendRemoveDownload(context, OfflineVideoDownloadService.class, download.request.id, false);

            } else if (download.state != Download.STATE_DOWNLOADING) {
                // Any state other than downloading resumes; sendResumeDownloads and
                // sendPauseDownloads act on all downloads, not just this URI.
                eventStatus = DownloadState.DOWNLOAD_RESUME.getState();
                Toast.makeText(context, context.getString(R.string.resuming_download), Toast.LENGTH_SHORT).show();
                DownloadService.sendResumeDownloads(context, OfflineVideoDownloadService.class, false);

            } else {
                eventStatus = DownloadState.DOWNLOAD_PAUSE.getState();
                Toast.makeText(context, context.getString(R.string.pausing_download), Toast.LENGTH_SHORT).show();
                DownloadService.sendPauseDownloads(context, OfflineVideoDownloadService.class, false);

            }

            if (progressListener != null) {
                // Reports the chosen state with the current percent, which the library gives as
                // C.PERCENT_UNSET when unknown.
                progressListener.onStateChanged(eventStatus, mediaUri.toString(), download.getPercentDownloaded());
                progressListener.setRemoving(shouldRemove);
            }

            if (updateListener != null) updateListener.onTrackerUpdated();

        } else { // New File to download

            // For an unknown URI, removal only drops a queued trio with the same uri string; no
            // service call is made.
            if (shouldRemove) {
                for (Trio<String, Uri, String> pendingDownload : pendingQueue) {
                    if (pendingDownload.second().toString().equals(mediaUri.toString())) {
                        pendingQueue.remove(pendingDownload);
                        break;
                    }
                }

                return;
            }

            // Releases the previous helper and removes its dialog before a new PendingDownload is
            // made; the object stays in currentDownload until replaced, so its trackSelections can
            // still be copied.
            if (currentDownload != null) {
                currentDownload.release();
            }

            // YES goes through the signed fetch, which builds the PendingDownload later; otherwise
            // the helper is built on the raw mediaUri now.
            if (this.downloadPolicy == YesNo.YES.getValue())
                fetchSignedData(fragmentManger, title, contentId);
            else{
                currentDownload = new PendingDownload(fragmentManger, createDownloadHelper(mediaUri, cacheKey, renderersFactory), title, this.mediaUri.toString());
            }

        }
    }

    public Download getDownload(Uri uri) {
        return downloads.get(uri);
    }

    /**
     * Uses the default track selector parameters for the context; the helper is prepared by the
     * PendingDownload constructor.
     */
    public final DownloadHelper createDownloadHelper(Uri uri, String cacheKey, RenderersFactory renderersFactory) {
        return DownloadHelper.forMediaItem(context, MediaItem.fromUri(uri), renderersFactory, dataSourceFactory);
    }

    /**
     * Uses the lowest-bitrate parameters and the drmSessionManager field, so prepareDrmDownload
     * sets that field first.
     */
    public final DownloadHelper createDrmDownloadHelper(RenderersFactory renderersFactory, String manifestUrl) {
        return DownloadHelper.forMediaItem(MediaItem.fromUri(Uri.parse(manifestUrl)), trackSelectorParameters, renderersFactory, dataSourceFactory, drmSessionManager);
    }

    /**
     * Null for an unknown or failed download, matching isDownloading.
     */
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }

    /**
     * Keeps the map, progress reports, observers and the pending queue in step with the manager.
     */
    public class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {

            // With more than 15000 ms since the last handleDownloadAction call, every change event
            // sends a DownloadFailedEvent.
            if (System.currentTimeMillis() - lastUpdateTime > 15000) {
                ((ValmeraApplication) context.getApplicationContext()).getPrimaryEvents().send(new DownloadFailedEvent());
            }

            // Analytics read the courseId, contentId and contentType fields as last set by
            // handleDownloadAction, and run only for a user id above zero.
            if (apiService.getUserId() > 0 && download.state == Download.STATE_COMPLETED)
                sendDownloadAnalytics();
            // The map is updated before progress and observers are told, so they read the new
            // state.
            downloads.put(Uri.parse(download.request.id), download);

            if (progressListener != null) {
                DownloadState eventState = DownloadStateUtils.getStatus(download);
                progressListener.onStateChanged(eventState.getState(), download.request.id, download.getPercentDownloaded());
            }

            for (DownloadsObserver observer : listeners) {
                observer.onDownloadsChanged();
            }

            // A queued download becomes the pending request
            if (download.state == Download.STATE_QUEUED && !pendingQueue.isEmpty()) {
                // Moves the matching trio from the queue into pendingRequest; only the first match
                // is taken.
                for (Trio<String, Uri, String> p : pendingQueue) {
                    if (download.request.id.equals(p.second().toString())) {
                        pendingRequest = p;
                        pendingQueue.remove(p);
                        break;
                    }
                }

            }

            // On failure, request signed url data again for the pending download
            if (download.state == Download.STATE_FAILED && pendingRequest != null) {

                // A failed download with a pending request clears it and refetches with
                // downloadWaiting true, so the earlier tracks are applied without a dialog; no
                // fetch happens while currentDownload is null.
                Trio<String, Uri, String> req = pendingRequest;

                pendingRequest = null;
                mediaUri = req.second();

                downloadWaiting = true;

                if (currentDownload != null)
                    fetchSignedData(currentDownload.fragmentManager, req.first(), req.third());
            }

            // Start the next queued download once this one is no longer active
            if (download.state == Download.STATE_STOPPED || download.state == Download.STATE_COMPLETED || download.state == Download.STATE_REMOVING) {

                // An empty queue clears pendingRequest and returns, ending this callback.
                if (pendingQueue.isEmpty()) {
                    pendingRequest = null;
                    return;
                }

                // Takes the head: with queue [A, B] and another download completing, A becomes
                // pendingRequest, mediaUri becomes A's uri and its fetch starts, while B waits for
                // the next stop, completion or removal.
                Trio<String, Uri, String> req = pendingQueue.remove();
                pendingRequest = req;
                mediaUri = req.second();
                downloadWaiting = true;

                if (currentDownload != null)
                    fetchSignedData(currentDownload.fragmentManager, req.first(), req.third());
            }
        }


        /**
         * Mirrors onDownloadChanged for removals: drops any matching trio and the map entry, then
         * reports and notifies.
         */
        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            // Removing pending downloads if any
            for (Trio<String, Uri, String> pendingDownload : pendingQueue) {
                if (pendingDownload.second().toString().equals(download.request.id)) {
                    pendingQueue.remove(pendingDownload);
                    break;
                }
            }

            downloads.remove(Uri.parse(download.request.id));

            if (progressListener != null) {
                DownloadState eventState = DownloadStateUtils.getStatus(download);
                progressListener.onStateChanged(eventState.getState(), download.request.id, download.getPercentDownloaded());
            }

            for (DownloadsObserver observer : listeners) {
                observer.onDownloadsChanged();
            }
        }
    }

    /**
     * Posts course, content and device model to the offline endpoint; the result is only logged
     * and errors go to ignoreError.
     */
    public final void sendDownloadAnalytics() {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("courseId", this.courseId);
        jsonBody.addProperty("contentId", this.contentId);
        jsonBody.addProperty("contentType", this.contentType);
        jsonBody.addProperty("deviceName", Build.MODEL);

        compositeDisposable.add(apiService.saveOfflineData(apiService.getAccessToken(), jsonBody).subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(baseResponseModel -> logOfflineSaveResult(baseResponseModel), DownloadTracker::ignoreError));

    }

    /**
     * One helper preparation and its dialog; the constructor starts preparation and the callbacks
     * below decide whether and how the download starts.
     */
    public final class PendingDownload implements DownloadHelper.Callback, TrackSelectionDialog.TrackSelectionListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        public final DownloadHelper downloadHelper;
        public final FragmentManager fragmentManager;
        public final String title;
        public final String mediaUrl;
        public TrackSelectionParameters trackSelections;
        public TrackSelectionDialog dialog;

        public PendingDownload(FragmentManager fragmentManager, DownloadHelper downloadHelper, String title, String mediaUrl) {
            this.fragmentManager = fragmentManager;
            this.downloadHelper = downloadHelper;
            this.title = title;
            this.mediaUrl = mediaUrl;
            // The tracks chosen for the previous download carry over, for a signed pass.
            this.trackSelections = currentDownload != null ? currentDownload.trackSelections : null;
            downloadHelper.prepare(this);
        }

        // DownloadHelper.Callback implementation.

        @Override
        public void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) {
            // With zero periods or no track info the whole stream is requested, and the helper is
            // released after the request is built.
            if (helper.getPeriodCount() == 0 || !tracksInfoAvailable) {
                Log.d("DownloadTracker", "No periods found. Downloading entire stream.");
                downloadEntireStream();
                downloadHelper.release();
                return;
            }
            Tracks tracks = downloadHelper.getTracks(0);
            // Tracks the dialog cannot show also lead to a whole-stream download.
            if (!TrackSelectionDialog.containsSupportedTracks(tracks)) {
                Log.d("DownloadTracker", "No dialog content. Downloading entire stream.");
                downloadEntireStream();
                downloadHelper.release();
                return;
            }

            // For the second, signed pass, trackSelections are those the earlier dialog gave,
            // carried over by the constructor.
            if (downloadWaiting) {
                // Tracks were already selected, download with them
                applySelectedTracksAndDownload();
                // Releases the helper even when applySelectedTracksAndDownload returned early.
                downloadHelper.release();
                return;
            }
            // The dialog starts from the context's default parameters, not the lowest-bitrate
            // ones, and this object serves as both its selection and click listener.
            dialog =
                    TrackSelectionDialog.newInstance(
                            R.string.exo_download_description,
                            tracks,
                            DownloadHelper.getDefaultTrackSelectorParameters(context),
                            false,
                            true,
                            this,
                            this,
                            ViewUtils.resolveOption(apiService.getOrgSettings())
                    );
            try {
                // The dialog is added only with a non-null manager whose state is not saved;
                // otherwise no dialog appears and this preparation starts nothing.
                if (fragmentManager != null && !fragmentManager.isStateSaved()) {
                    fragmentManager.beginTransaction()
                            .add(dialog, TrackSelectionDialog.TAG)
                            .commitAllowingStateLoss();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

        }

        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            // Reports failure with -1 as the percent, then clears the removing flag.
            if (progressListener != null) {
                progressListener.onStateChanged(DownloadState.DOWNLOAD_FAILED.getState(), mediaUrl, -1);
                progressListener.setRemoving(false);
            }
            Toast.makeText(context, R.string.download_start_error, Toast.LENGTH_LONG).show();
            Log.e("DownloadTracker", e instanceof DownloadHelper.LiveContentUnsupportedException
                    ? "Downloading live content not supported" : "Failed to start download due to unsupported file type", e);
            ((ValmeraApplication) context.getApplicationContext()).getPrimaryEvents().send(new DownloadFailedEvent());

        }

        // TrackSelectionDialog.TrackSelectionListener implementation

        @Override
        public void onApply(TrackSelectionParameters trackSelections) {
            // Kept so the next PendingDownload can reuse it; the same parameters replace the
            // selection of every period.
            this.trackSelections = trackSelections;

            for (int i = 0; i < downloadHelper.getPeriodCount(); i++) {
                downloadHelper.clearTrackSelections(i);
                downloadHelper.addTrackSelection(i, trackSelections);
            }
            DownloadRequest downloadRequest = buildDownloadRequest();
            // No stream keys means every track was deselected.
            if (downloadRequest.streamKeys.isEmpty()) {
                // All tracks were deselected in the dialog. Don't start the download.
                return;
            }
            startDownload(downloadRequest);
        }


        /**
         * The request id is mediaUrl and its data is the UTF-8 bytes of the title.
         */
        public final DownloadRequest buildDownloadRequest() {
            return downloadHelper.getDownloadRequest(mediaUrl, Util.getUtf8Bytes(title));
        }

        /**
         * Returns without downloading when no earlier selection exists, for example when no dialog
         * was applied before the signed pass.
         */
        public void applySelectedTracksAndDownload() {

            if (trackSelections == null)
                return;

            for (int i = 0; i < downloadHelper.getPeriodCount(); i++) {
                downloadHelper.clearTrackSelections(i);
                downloadHelper.addTrackSelection(i, trackSelections);
            }
            DownloadRequest downloadRequest = buildDownloadRequest();
            if (downloadRequest.streamKeys.isEmpty()) {
                // All tracks were deselected in the dialog. Don't start the download.
                return;
            }
            startDownload(downloadRequest);

        }

        /**
         * Also removes the dialog if one was created, with state loss allowed.
         */
        public void release() {
            downloadHelper.release();

            if (dialog != null) {
                fragmentManager.beginTransaction()
                        .remove(dialog)
                        .commitAllowingStateLoss();
            }
        }

        /**
         * No track selection is applied, so the request covers the whole stream.
         */
        public final void downloadEntireStream() {
            DownloadRequest downloadRequest = buildDownloadRequest();
            startDownload(downloadRequest);
        }

        /**
         * Reports start at 0 percent before handing the request to the service, which is not
         * started in the foreground.
         */
        public final void startDownload(DownloadRequest downloadRequest) {

            if (progressListener != null) {
                progressListener.onStateChanged(DownloadState.DOWNLOAD_START.getState(), mediaUrl, 0);
            }

            DownloadService.sendAddDownload(context, OfflineVideoDownloadService.class, downloadRequest, false);
        }

        /**
         * The clicked button index is not examined. With policy YES the trio is queued and fetched
         * at once only when no request is pending; otherwise tracks are applied and the download
         * starts now.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            if (progressListener != null) progressListener.setRemoving(false);

            // Records this dialog in the tracker-wide field.
            trackSelectionDialog = dialog;

            if (downloadPolicy == YesNo.YES.getValue()) {
                downloadWaiting = true;
                Trio<String, Uri, String> downloadRequest = new Trio<>(title, Uri.parse(mediaUrl), contentId);

                if (!pendingQueue.contains(downloadRequest))
                    pendingQueue.add(downloadRequest);

                if (pendingRequest == null){
                    fetchSignedData(fragmentManager, title, contentId);
                }

            } else {
                applySelectedTracksAndDownload();
            }
        }


        /**
         * Reports a cancel at 0 percent, releases the helper and notifies the update listener.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            this.dialog = null;
            if (progressListener != null) {
                progressListener.onStateChanged(DownloadState.DOWNLOAD_CANCEL.getState(), mediaUrl, 0);
                progressListener.setRemoving(false);
            }
            downloadHelper.release();

            if (updateListener != null) updateListener.onTrackerUpdated();
        }
    }

    /**
     * Called after handleDownloadAction acts on a known download and after a dialog is dismissed.
     */
    public interface TrackerUpdateListener {
        void onTrackerUpdated();
    }

    /**
     * Only logs the server message.
     */
    public static void logOfflineSaveResult(BaseResponseModel baseResponseModel) throws Exception {
        Log.d("DownloadTracker", "saveOfflineData: " + baseResponseModel.getMessage());
    }

    /**
     * Swallows errors from the analytics call.
     */
    public static void ignoreError(Throwable throwable) throws Exception {
    }
}
