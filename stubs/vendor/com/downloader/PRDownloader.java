package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for PRDownloader (com.mindorks.android:prdownloader, not served): only the members the
 * app calls. download(url, dir, name) builds a request; start(listener) fetches the URL with OkHttp
 * on a background thread into dir/name and reports progress, completion or the error on the main
 * thread, as the library does. cancel(id) / cancelAll() stop running downloads.
 */
public final class PRDownloader {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static int nextId() {
        return NEXT_ID.getAndIncrement();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = RUNNING.remove(downloadId);
        if (request != null) request.cancel();
    }

    public static void cancelAll() {
        for (Integer id : RUNNING.keySet()) cancel(id);
    }
}
