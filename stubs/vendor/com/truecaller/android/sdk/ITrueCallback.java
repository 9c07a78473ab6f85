package com.truecaller.android.sdk;

/**
 * STAND-IN for the Truecaller sign-in SDK (a closed vendor SDK that is not served): the callback
 * a login screen gives the SDK for the outcome of a profile request.
 */
public interface ITrueCallback {
    void onSuccessProfileShared(TrueProfile profile);

    void onFailureProfileShared(TrueError error);

    void onVerificationRequired(TrueError error);
}
