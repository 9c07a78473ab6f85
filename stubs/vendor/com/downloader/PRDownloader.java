package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * STAND-IN for PRDownloader (not served): an OkHttp download of a URL into dir/name on a
 * background thread, answering the listener on the main thread. Only the members the app calls.
 */
public final class PRDownloader {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** PRDownloader's request builder. */
    public static final class DownloadRequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    /** One download; start() runs it and returns its id. */
    public static final class DownloadRequest {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public int start(final OnDownloadListener listener) {
            final int id = NEXT_ID.getAndIncrement();
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                Error error = null;
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        error = new Error(true, false, "HTTP " + response.code());
                    } else {
                        File dir = new File(dirPath);
                        dir.mkdirs();
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    error = new Error(false, true, e.getMessage());
                }
                final Error result = error;
                main.post(() -> {
                    if (result == null) listener.onDownloadComplete();
                    else listener.onError(result);
                });
            });
            return id;
        }
    }
}
