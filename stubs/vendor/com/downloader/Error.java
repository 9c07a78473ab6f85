package com.downloader;

/** Stand-in for PRDownloader's Error (PRDownloader is not served): why a download failed. */
public class Error {
    private final int responseCode;
    private final String serverErrorMessage;
    private final boolean connectionError;

    public Error(int responseCode, String serverErrorMessage, boolean connectionError) {
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
        this.connectionError = connectionError;
    }

    /** The HTTP status, 0 when no answer came. */
    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public boolean isServerError() {
        return responseCode != 0;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
