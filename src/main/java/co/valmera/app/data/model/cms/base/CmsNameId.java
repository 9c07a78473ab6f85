/*
 * Base model holding an id and a name that Gson parses from the _id and name keys, and that is
 * parcelled in that order. TestBaseModel calls these parcel methods first in both directions, so
 * id and name lead its parcel.
 */
package co.valmera.app.data.model.cms.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CmsNameId implements Parcelable {

     public CmsNameId() {
    }

    @Expose
    @SerializedName("_id")
    private String _id;

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads _id then name, and a subclass that calls
        // super appends its own values after these two strings.
        dest.writeString(this._id);
        dest.writeString(this.name);
    }

    public static final Creator<CmsNameId> CREATOR = new Creator<CmsNameId>() {
        @Override
        public CmsNameId createFromParcel(Parcel source) {
            return new CmsNameId(source);
        }

        @Override
        public CmsNameId[] newArray(int size) {
            return new CmsNameId[size];
        }
    };

    public CmsNameId(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
    }
}
