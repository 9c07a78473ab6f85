package com.xprep.library.doodling.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** Part of the stand-in for the xprep doodling editor: a picked image, its file path and the Uri it was picked under. */
public class SelectedFile implements Parcelable {
    private final String filePath;
    private final Uri uri;

    public SelectedFile(String filePath, Uri uri) {
        this.filePath = filePath;
        this.uri = uri;
    }

    protected SelectedFile(Parcel in) {
        filePath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectedFile> CREATOR = new Creator<SelectedFile>() {
        @Override
        public SelectedFile createFromParcel(Parcel in) {
            return new SelectedFile(in);
        }

        @Override
        public SelectedFile[] newArray(int size) {
            return new SelectedFile[size];
        }
    };
}
