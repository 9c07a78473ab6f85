package com.truecaller.android.sdk;

/**
 * STAND-IN for the Truecaller sign-in SDK's shared profile (a closed vendor SDK that is not
 * served): the number the user shared and its country code.
 */
public class TrueProfile {
    public String phoneNumber;
    public String countryCode;
}
