/*
 * Country record that Gson fills from JSON and that is passed between Android components as a
 * Parcelable. writeToParcel writes the six strings and the isHeader flag in a fixed order, the
 * parcel constructor reads them back in that same order, and CREATOR rebuilds instances from a
 * parcel.
 */
package co.valmera.app.data.model.signups

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryResponse() : Parcelable {

    @Expose
    @SerializedName("countryName")
    var countryname: String? = ""

    @Expose
    @SerializedName("countryCode")
    var courtryCode: String? = ""

    @Expose
    @SerializedName("countryFlag")
    var countryFlag: String? = ""

    @Expose
    @SerializedName("countryISO")
    var countryISO: String? = ""

    @Expose
    @SerializedName("unicode")
    var unicode: String? = ""

    @Expose
    @SerializedName("description")
    var description: String? = ""

    var isHeader: Boolean = false

    /**
     * Reads must match the order in writeToParcel. Swapping two reads would shift each later value
     * into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        countryname = parcel.readString()
        courtryCode = parcel.readString()
        countryFlag = parcel.readString()
        countryISO = parcel.readString()
        unicode = parcel.readString()
        description = parcel.readString()
        // Any nonzero byte counts as true.
        isHeader = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countryname)
        parcel.writeString(courtryCode)
        parcel.writeString(countryFlag)
        parcel.writeString(countryISO)
        parcel.writeString(unicode)
        parcel.writeString(description)
        parcel.writeByte(if (isHeader) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryResponse> {
        override fun createFromParcel(parcel: Parcel): CountryResponse {
            return CountryResponse(parcel)
        }

        /**
         * Returns an array whose slots are all null.
         */
        override fun newArray(size: Int): Array<CountryResponse?> {
            return arrayOfNulls(size)
        }
    }

}
