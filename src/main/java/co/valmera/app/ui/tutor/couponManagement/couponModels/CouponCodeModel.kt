/*
 * Holds a text string and a value string, which Gson reads from the JSON keys text and val, and
 * makes them Parcelable.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponCodeModel() : Parcelable {
    @Expose
    @SerializedName("text")
    var text: String? = null

    @Expose
    @SerializedName("val")
    var value: String? = null

    constructor(parcel: Parcel) : this() {
        // Fields are read in the order writeToParcel writes them, and swapping either side would
        // exchange text and value. readString returns null where null was written.
        text = parcel.readString()
        value = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponCodeModel> {
        override fun createFromParcel(parcel: Parcel): CouponCodeModel {
            return CouponCodeModel(parcel)
        }
        override fun newArray(size: Int): Array<CouponCodeModel?> {
            return arrayOfNulls(size)
        }
    }
}
