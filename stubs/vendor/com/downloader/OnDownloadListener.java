package com.downloader;

/** STAND-IN (PRDownloader): told of the end of a download. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
