package com.downloader;

/** STAND-IN (PRDownloader): told of the bytes downloaded so far. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
