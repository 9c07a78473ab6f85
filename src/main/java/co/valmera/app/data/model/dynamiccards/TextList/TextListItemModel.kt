/*
 * Holds one text list entry with an image URL, two text lines and an optional deeplink. It is
 * mapped from JSON keys by Gson and copied across Android components as a Parcelable.
 */
package co.valmera.app.data.model.dynamiccards.TextList

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextListItemModel() : Parcelable {

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    constructor(parcel: Parcel) : this() {
        // The three strings are read in the order imageUrl, heading, subHeading, matching
        // writeToParcel; a null string round-trips as null.
        imageUrl = parcel.readString()
        heading = parcel.readString()
        subHeading = parcel.readString()
        // Reading with DeeplinkModel's class loader lets the framework find that class and its
        // CREATOR when this model is unparceled.
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextListItemModel> {
        override fun createFromParcel(parcel: Parcel): TextListItemModel {
            return TextListItemModel(parcel)
        }

        override fun newArray(size: Int): Array<TextListItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
