package com.downloader;

/** STAND-IN for PRDownloader's result callback (PRDownloader is not served). */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
