package com.downloader;

/** STAND-IN (PRDownloader): told of a download started. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
