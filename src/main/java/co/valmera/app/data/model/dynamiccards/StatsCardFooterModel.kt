/*
 * Holds a stats card footer made of an icon URL and two headings, each paired with its colour
 * string, read from JSON by Gson and passed as a Parcel. All five fields are nullable strings, and
 * null values come back as null after the parcel round trip.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatsCardFooterModel():
    Parcelable {
    @Expose
    @SerializedName("iconUrl")
    var iconUrl: String? = null

    @Expose
    @SerializedName("heading1")
    var heading1: String? = null

    @Expose
    @SerializedName("headingColor1")
    var headingColor1: String? = null

    @Expose
    @SerializedName("heading2")
    var heading2: String? = null

    @Expose
    @SerializedName("headingColor2")
    var headingColor2: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads in the same order as writeToParcel: the icon, then each heading followed by its
        // colour; reordering one side shifts every later string into the wrong field.
        iconUrl = parcel.readString()
        heading1 = parcel.readString()
        headingColor1 = parcel.readString()
        heading2 = parcel.readString()
        headingColor2 = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconUrl)
        parcel.writeString(heading1)
        parcel.writeString(headingColor1)
        parcel.writeString(heading2)
        parcel.writeString(headingColor2)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatsCardFooterModel> {
        override fun createFromParcel(parcel: Parcel): StatsCardFooterModel {
            return StatsCardFooterModel(parcel)
        }

        override fun newArray(size: Int): Array<StatsCardFooterModel?> {
            return arrayOfNulls(size)
        }
    }

}
