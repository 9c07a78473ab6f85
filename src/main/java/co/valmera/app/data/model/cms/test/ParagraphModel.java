/*
 * Holds a paragraph's id and description text, filled by Gson from the _id and description keys
 * and passed between components as a Parcelable that writes exactly those two strings.
 */
package co.valmera.app.data.model.cms.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParagraphModel implements Parcelable {
    public static final Parcelable.Creator<ParagraphModel> CREATOR
            = new Parcelable.Creator<ParagraphModel>() {
        public ParagraphModel createFromParcel(Parcel in) {
            return new ParagraphModel(in);
        }

        public ParagraphModel[] newArray(int size) {
            return new ParagraphModel[size];
        }
    };
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Reads _id before description to match the write order in writeToParcel; either may be null,
     * since a null string written to a Parcel reads back as null.
     */
    public ParagraphModel(Parcel in) {
        _id = in.readString();
        description = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public String get_id() {
        return _id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(description);
    }
}
