/*
 * Holds the Gson-mapped payload of a stats-tiles card (colours, heading, column count, tile list
 * and view-all action) and carries it across Android Parcel boundaries. writeToParcel and the
 * Parcel constructor must visit the fields in the same order, and that order differs from the
 * order the fields are declared in.
 */
package co.valmera.app.data.model.dynamiccards.statsTilesCards

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.SerializedName

class StatsTilesData() : Parcelable {
    @SerializedName("bgColor")
    var bgColor: String? = null

    @SerializedName("heading")
    var heading: String? = null

    @SerializedName("headingColor")
    var headingColor: String? = null

    @SerializedName("columnCount")
    var columnCount: Int = 2

    @SerializedName("items")
    var statsTilesItem: ArrayList<StatsTilesItem>? = ArrayList()

    @SerializedName("title")
    var title: String? = null

    @SerializedName("userAgent")
    var userAgent: String? = null

    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(userAgent)
        parcel.writeInt(columnCount)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeTypedList(statsTilesItem)
        parcel.writeString(bgColor)
        parcel.writeString(heading)
        parcel.writeString(headingColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads follow writeToParcel's order exactly; swapping two reads would assign values to the
     * wrong fields or throw.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        userAgent = parcel.readString()
        columnCount = parcel.readInt()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // createTypedArrayList rebuilds each tile through StatsTilesItem's CREATOR; a list that
        // was null at writeTypedList comes back as null rather than empty.
        statsTilesItem = parcel.createTypedArrayList(StatsTilesItem)
        bgColor = parcel.readString()
        heading = parcel.readString()
        headingColor = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<StatsTilesData> {
        override fun createFromParcel(parcel: Parcel): StatsTilesData {
            return StatsTilesData(parcel)
        }

        override fun newArray(size: Int): Array<StatsTilesData?> {
            return arrayOfNulls(size)
        }
    }
}
