/*
 * Describes one tile of a stats-tiles card: colours, texts, icon and image URLs, a height and a
 * deeplink. Gson fills it, and it crosses Parcels inside StatsTilesData's typed list. Unlike
 * StatsTilesData, both the write order and the read order follow the order the fields are declared
 * in, with the deeplink second.
 */
package co.valmera.app.data.model.dynamiccards.statsTilesCards

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.SerializedName

class StatsTilesItem(): Parcelable {
    @SerializedName("bgColor")
    var bgColor: String? = null

    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    @SerializedName("footerIcon")
    var footerIcon: String? = null

    @SerializedName("heading")
    var heading: String? = null

    @SerializedName("headingColor")
    var headingColor: String? = null

    @SerializedName("iconUrl")
    var iconUrl: String? = null

    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @SerializedName("itemHeight")
    var itemHeight: String? = null

    @SerializedName("subHeading")
    var subHeading: String? = null

    @SerializedName("subHeading1")
    var subHeading1: String? = null

    @SerializedName("subHeading1Color")
    var subHeading1Color: String? = null

    @SerializedName("subHeadingColor")
    var subHeadingColor: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bgColor)
        // writeParcelable puts the class name ahead of the nested object, so reading it back needs
        // a class loader that can see DeeplinkModel.
        parcel.writeParcelable(deeplink, flags)
        parcel.writeString(footerIcon)
        parcel.writeString(heading)
        parcel.writeString(headingColor)
        parcel.writeString(iconUrl)
        parcel.writeString(imageUrl)
        parcel.writeString(itemHeight)
        parcel.writeString(subHeading)
        parcel.writeString(subHeading1)
        parcel.writeString(subHeading1Color)
        parcel.writeString(subHeadingColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each read mirrors one write in writeToParcel; a field added to only one side shifts every
     * later value.
     */
    constructor(parcel: Parcel) : this() {
        bgColor = parcel.readString()
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        footerIcon = parcel.readString()
        heading = parcel.readString()
        headingColor = parcel.readString()
        iconUrl = parcel.readString()
        imageUrl = parcel.readString()
        itemHeight = parcel.readString()
        subHeading = parcel.readString()
        subHeading1 = parcel.readString()
        subHeading1Color = parcel.readString()
        subHeadingColor = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<StatsTilesItem> {
        override fun createFromParcel(parcel: Parcel): StatsTilesItem {
            return StatsTilesItem(parcel)
        }

        /**
         * This only sizes arrays for Parcel's typed-array reads; every slot starts null.
         */
        override fun newArray(size: Int): Array<StatsTilesItem?> {
            return arrayOfNulls(size)
        }
    }
}
