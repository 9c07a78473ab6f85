/*
 * Holds one history entry as four nullable strings (color, title, text and updatedAt), filled by
 * Gson and carried as a Parcelable.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponHistoryModel() : Parcelable {
    @Expose
    @SerializedName("color")
    var color: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("text")
    var text: String? = null

    /**
     * This is kept as the raw string from JSON, and nothing here parses it as a date.
     */
    @Expose
    @SerializedName("updatedAt")
    var updatedAt: String? = null

    constructor(parcel: Parcel) : this() {
        // The four strings are read in the exact order writeToParcel writes them. A mismatch would
        // silently shift values between fields, since all four are strings.
        color = parcel.readString()
        title = parcel.readString()
        text = parcel.readString()
        updatedAt = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(color)
        dest.writeString(title)
        dest.writeString(text)
        dest.writeString(updatedAt)
    }
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponHistoryModel> {
        override fun createFromParcel(parcel: Parcel): CouponHistoryModel {
            return CouponHistoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponHistoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
