package com.downloader;

/** Stand-in for PRDownloader's OnDownloadListener (PRDownloader is not served): the end of a download, on the main thread. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
