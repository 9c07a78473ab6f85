package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * STAND-IN (PRDownloader): one download. The listeners are called on the main thread; start runs the
 * OkHttp fetch on a background thread and returns the download id (for PRDownloader.cancel).
 */
public final class DownloadRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final DownloadRequestBuilder builder;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private volatile Call call;
    private volatile boolean cancelled;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.builder = builder;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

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

    public int start(OnDownloadListener listener) {
        int id = PRDownloader.nextId();
        PRDownloader.RUNNING.put(id, this);
        new Thread(() -> run(id, listener), "PRDownloader-" + id).start();
        return id;
    }

    void cancel() {
        cancelled = true;
        Call running = call;
        if (running != null) running.cancel();
    }

    private void run(int id, OnDownloadListener listener) {
        if (onStartOrResumeListener != null) main.post(onStartOrResumeListener::onStartOrResume);
        try {
            call = CLIENT.newCall(new Request.Builder().url(builder.url).build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Error error = new Error(true, false, response.code(), response.message());
                    main.post(() -> listener.onError(error));
                    return;
                }
                File dir = new File(builder.dirPath);
                dir.mkdirs();
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dir, builder.fileName))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (onProgressListener != null) {
                            Progress progress = new Progress(done, total);
                            main.post(() -> onProgressListener.onProgress(progress));
                        }
                    }
                }
                main.post(listener::onDownloadComplete);
            }
        } catch (Exception e) {
            if (cancelled) {
                if (onCancelListener != null) main.post(onCancelListener::onCancel);
            } else {
                Error error = new Error(false, true, 0, e.getMessage());
                main.post(() -> listener.onError(error));
            }
        } finally {
            PRDownloader.RUNNING.remove(id);
        }
    }
}
