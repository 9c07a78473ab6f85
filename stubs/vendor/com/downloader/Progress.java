package com.downloader;

/** STAND-IN (PRDownloader): bytes downloaded so far of the total (-1 when the server gives no length). */
public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
