/*
 * Downloads run with one shared OkHttpClient on a cached thread pool, and the start, each chunk's
 * progress and the end are posted to the main looper. CALLS lets cancel reach a call that is still
 * in flight, and a cancelled call ends with onCancel and never reaches the OnDownloadListener. The
 * library resumes paused or partial downloads, but this stub sends no range and truncates
 * dir/fileName, so it always starts from byte zero.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader is not served): downloads a url into
 * dir/fileName with OkHttp on a background thread and reports the end on the main thread.
 */
public final class PRDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Call> CALLS = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        Call call = CALLS.remove(downloadId);
        if (call != null) call.cancel();
    }

    public static void cancelAll() {
        for (Integer id : CALLS.keySet()) cancel(id);
    }

    public static final class DownloadRequestBuilder {
        private final String url, dirPath, fileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    public static final class DownloadRequest {
        private final String url, dirPath, fileName;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        // the download's other listeners (FileDownloadWorker), called on the main thread
        private OnStartOrResumeListener onStartOrResumeListener;
        private OnPauseListener onPauseListener;
        private OnCancelListener onCancelListener;
        private OnProgressListener onProgressListener;

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStartOrResumeListener = listener;
            return this;
        }

        /** The stand-in never pauses; the listener is kept as the library takes it. */
        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            onPauseListener = listener;
            return this;
        }

        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            onProgressListener = listener;
            return this;
        }

        /** Starts the download; returns its id (for cancel). */
        public int start(OnDownloadListener listener) {
            // Ids come from a counter, so the same url, dir and file get a new id on each start,
            // while the library derives the id from those three values.
            int id = NEXT_ID.getAndIncrement();
            Handler main = new Handler(Looper.getMainLooper());
            Call call = CLIENT.newCall(new Request.Builder().url(url).build());
            CALLS.put(id, call);
            if (onStartOrResumeListener != null) main.post(onStartOrResumeListener::onStartOrResume);
            EXECUTOR.execute(() -> {
                Error error = null;
                try (Response response = call.execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        error = new Error(response.code(), response.message(), false);
                    } else {
                        File file = new File(dirPath, fileName);
                        try (InputStream in = response.body().byteStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
                            byte[] buffer = new byte[8192];
                            int read;
                            long total = response.body().contentLength();
                            long done = 0;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                done += read;
                                if (onProgressListener != null) {
                                    Progress progress = new Progress(done, total);
                                    main.post(() -> onProgressListener.onProgress(progress));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    error = new Error(0, e.getMessage(), true);
                } finally {
                    CALLS.remove(id);
                }
                Error result = error;
                if (call.isCanceled()) {
                    if (onCancelListener != null) main.post(onCancelListener::onCancel);
                    return;
                }
                main.post(() -> {
                    if (result == null) listener.onDownloadComplete();
                    else listener.onError(result);
                });
            });
            return id;
        }
    }
}
