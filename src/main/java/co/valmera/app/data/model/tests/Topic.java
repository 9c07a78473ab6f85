/*
 * Holds a test topic, with its name and id from NameId. Gson fills it from JSON, and it can be
 * passed through an Android Parcel. writeToParcel writes the base fields first and then the four
 * fields here, and the Parcel constructor reads them back in that same order.
 */
package co.valmera.app.data.model.tests;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Topic extends NameId {
    @Expose
    @SerializedName("previewUrl")
    private String previewUrl;

    @Expose
    @SerializedName("onlineTestType")
    private int onlineTestType;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    /**
     * The initializer gives -1. The Parcel constructor always overwrites it with the parceled
     * value.
     */
    @Expose
    @SerializedName("isAssigned")
    private int isAssigned = -1;

    /**
     * super(in) must run first because the base fields sit at the front of the Parcel. The four
     * reads below mirror writeToParcel's order.
     */
    public Topic(Parcel in) {
        super(in);
        previewUrl = in.readString();
        onlineTestType = in.readInt();
        createdAt = in.readString();
        // An int, so values other than 0 and 1, such as -1, pass through unchanged.
        isAssigned = in.readInt();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getIsAssigned() {
        return isAssigned;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setIsAssigned(int isAssigned) {
        this.isAssigned = isAssigned;
    }

    public void setOnlineTestType(int onlineTestType) {
        this.onlineTestType = onlineTestType;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(previewUrl);
        dest.writeInt(onlineTestType);
        dest.writeString(createdAt);
        dest.writeInt(isAssigned);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name to rebuild Topic instances from a Parcel.
     */
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
