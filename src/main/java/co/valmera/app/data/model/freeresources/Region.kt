/*
 * Carries a region's time format and date-time stamp strings from JSON and across a Parcel. Both
 * are plain strings, so writeToParcel and the private constructor must keep the same order:
 * timeFormat, then dateTimeStamp.
 */
package co.valmera.app.data.model.freeresources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Region(
    @SerializedName("timeFormat")
    val timeFormat: String? = null,

    @SerializedName("dateTimeStamp")
    val dateTimeStamp: String? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Region>{
        override fun createFromParcel(parcel: Parcel): Region {
            return Region(parcel)
        }

        override fun newArray(size: Int): Array<Region?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this( parcel.readString(),parcel.readString()) {
    }

    /**
     * Swapping these two writes without swapping the reads would silently exchange the values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timeFormat)
        dest.writeString(dateTimeStamp)
    }

    override fun describeContents(): Int {
        return 0
    }
}
