package com.downloader;

/** STAND-IN (PRDownloader): told of a download was cancelled. */
public interface OnCancelListener {
    void onCancel();
}
