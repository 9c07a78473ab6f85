/*
 * Holds three integers that Gson maps from the JSON keys "1", "3" and "7", and parcels them as
 * three ints in that same order.
 */
package co.valmera.app.data.model.payments.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notifications implements Parcelable {

    @SerializedName("1")
    @Expose
    private int _1;
    @SerializedName("3")
    @Expose
    private int _3;
    @SerializedName("7")
    @Expose
    private int _7;

    public Notifications() {
    }

    /**
     * All three values are plain ints with no markers. Reading them in a different order than
     * writeToParcel would silently swap values rather than fail.
     */
    public Notifications(Parcel in) {
        _1 = in.readInt();
        _3 = in.readInt();
        _7 = in.readInt();
    }

    public static final Creator<Notifications> CREATOR = new Creator<Notifications>() {
        @Override
        public Notifications createFromParcel(Parcel in) {
            return new Notifications(in);
        }

        @Override
        public Notifications[] newArray(int size) {
            return new Notifications[size];
        }
    };

    public int get1() {
        return _1;
    }

    public int get3() {
        return _3;
    }

    public int get7() {
        return _7;
    }

    public void set1(int _1) {
        this._1 = _1;
    }

    public void set3(int _3) {
        this._3 = _3;
    }

    public void set7(int _7) {
        this._7 = _7;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this order in step with the Parcel constructor above.
        parcel.writeInt(_1);
        parcel.writeInt(_3);
        parcel.writeInt(_7);
    }
}
