package com.downloader;

/** STAND-IN (PRDownloader): what download(url, dir, name) returns; build() makes the request. */
public final class DownloadRequestBuilder {

    final String url;
    final String dirPath;
    final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
