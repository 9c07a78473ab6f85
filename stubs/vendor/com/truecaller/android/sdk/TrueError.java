package com.truecaller.android.sdk;

/**
 * STAND-IN for the Truecaller sign-in SDK (a closed vendor SDK that is not served): why a profile
 * request failed, as the SDK's error type code.
 */
public class TrueError {
    /** No Truecaller app on the device to share a profile. */
    public static final int ERROR_TYPE_TRUECALLER_NOT_INSTALLED = 3;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
