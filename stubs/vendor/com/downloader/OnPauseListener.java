package com.downloader;

/** STAND-IN (PRDownloader): told of a download paused. */
public interface OnPauseListener {
    void onPause();
}
