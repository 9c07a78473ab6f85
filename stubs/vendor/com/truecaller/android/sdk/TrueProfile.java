package com.truecaller.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * STAND-IN for the Truecaller sign-in SDK's shared profile (a closed vendor SDK that is not
 * served): the number the user shared and its country code, the name and email on the profile.
 * Parcelable, as the SDK's profile travels to the sign-up screen in an intent.
 */
public class TrueProfile implements Parcelable {
    public String phoneNumber;
    public String countryCode;
    public String firstName;
    public String lastName;
    public String email;

    public TrueProfile() {
    }

    protected TrueProfile(Parcel in) {
        phoneNumber = in.readString();
        countryCode = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(countryCode);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrueProfile> CREATOR = new Creator<TrueProfile>() {
        @Override
        public TrueProfile createFromParcel(Parcel in) {
            return new TrueProfile(in);
        }

        @Override
        public TrueProfile[] newArray(int size) {
            return new TrueProfile[size];
        }
    };
}
