/*
 * Holds the display fields of a fixed card as Gson fills them from the JSON keys named in the
 * annotations, and flattens them into a Parcel and back. writeToParcel and the parcel constructor
 * walk the same six fields in one fixed order: five strings, then the nested EmblemModel.
 */
package co.valmera.app.data.model.dynamiccards.Fixed

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.EmblemModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FixedModel() : Parcelable {
    @Expose
    @SerializedName("bgColor")
    var bgColor: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("emblem")
    var emblem: EmblemModel? = null


    /**
     * Parcel values carry no keys, so each read here must sit at the same position as its write in
     * writeToParcel. Adding a field on one side only shifts every later value. A null written for
     * a string or for the emblem is read back as null.
     */
    constructor(parcel: Parcel) : this() {
        bgColor = parcel.readString()
        title = parcel.readString()
        heading = parcel.readString()
        subHeading = parcel.readString()
        imageUrl = parcel.readString()
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bgColor)
        parcel.writeString(title)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(emblem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FixedModel> {
        override fun createFromParcel(parcel: Parcel): FixedModel {
            return FixedModel(parcel)
        }

        override fun newArray(size: Int): Array<FixedModel?> {
            return arrayOfNulls(size)
        }
    }
}
