/*
 * Holds a listing item's footer as two parallel slots, each with a heading, subheading, colour
 * string, icon string and emblem. Gson fills the fields from JSON. Parcel round trips rely on
 * writeToParcel and the Parcel constructor walking the ten fields in one fixed order: slot 1 then
 * slot 2, and within each slot the four strings before the emblem.
 */
package co.valmera.app.data.model.dynamiccards.ListingWithoutFilter

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.EmblemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListingWithoutFilterItemFooterModel() : Parcelable {
    @Expose
    @SerializedName("heading1")
    var heading1: String? = null

    @Expose
    @SerializedName("subHeading1")
    var subHeading1: String? = null

    @Expose
    @SerializedName("headingColor1")
    var headingColor1: String? = null

    @Expose
    @SerializedName("headingIcon1")
    var headingIcon1: String? = null

    @Expose
    @SerializedName("emblem1")
    var emblem1: EmblemModel? = null

    @Expose
    @SerializedName("heading2")
    var heading2: String? = null

    @Expose
    @SerializedName("subHeading2")
    var subHeading2: String? = null

    @Expose
    @SerializedName("headingColor2")
    var headingColor2: String? = null

    @Expose
    @SerializedName("headingIcon2")
    var headingIcon2: String? = null

    @Expose
    @SerializedName("emblem2")
    var emblem2: EmblemModel? = null

    /**
     * Strings go in untagged, so only position tells them apart; a null heading1 is written as a
     * null marker and readString returns it as null.
     */
    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(heading1)
        parcel.writeString(subHeading1)
        parcel.writeString(headingColor1)
        parcel.writeString(headingIcon1)
        parcel.writeParcelable(emblem1, p1)
        parcel.writeString(heading2)
        parcel.writeString(subHeading2)
        parcel.writeString(headingColor2)
        parcel.writeString(headingIcon2)
        parcel.writeParcelable(emblem2, p1)
    }

    /**
     * Must mirror writeToParcel exactly: swapping two readString calls would silently exchange
     * values such as heading2 and subHeading2, with no error.
     */
    constructor(parcel: Parcel) : this() {
        heading1 = parcel.readString()
        subHeading1 = parcel.readString()
        headingColor1 = parcel.readString()
        headingIcon1 = parcel.readString()
        // EmblemModel's loader resolves the class name that writeParcelable stored for emblem1.
        emblem1 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        heading2 = parcel.readString()
        subHeading2 = parcel.readString()
        headingColor2 = parcel.readString()
        headingIcon2 = parcel.readString()
        emblem2 = parcel.readParcelable(EmblemModel::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * The companion is named CREATOR so Android can find it as a static field when it rebuilds
     * this footer from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ListingWithoutFilterItemFooterModel> {
        override fun createFromParcel(parcel: Parcel): ListingWithoutFilterItemFooterModel {
            return ListingWithoutFilterItemFooterModel(parcel)
        }

        override fun newArray(size: Int): Array<ListingWithoutFilterItemFooterModel?> {
            return arrayOfNulls(size)
        }
    }
}
