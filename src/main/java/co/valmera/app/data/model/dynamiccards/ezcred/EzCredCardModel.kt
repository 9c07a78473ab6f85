/*
 * Describes one card with text, icons, a background colour or image and two emblems. Gson fills it
 * from JSON, and it moves between Android components as a Parcelable. The Parcel constructor reads
 * eight strings and then two EmblemModel objects in exactly the order writeToParcel writes them.
 * Parcel data carries no field names, so the two lists must stay in step or values land in the
 * wrong fields.
 */
package co.valmera.app.data.model.dynamiccards.ezcred

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.EmblemModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EzCredCardModel() : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("bgColor")
    var bgColor: String? = null

    @Expose
    @SerializedName("bgImageUrl")
    var bgImageUrl: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("headingIcon")
    var headingIcon: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("subHeadingIcon")
    var subHeadingIcon: String? = null

    @Expose
    @SerializedName("emblem")
    var emblem: EmblemModel? = null

    @Expose
    @SerializedName("emblem1")
    var emblem1: EmblemModel? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        imageUrl = parcel.readString()
        bgColor = parcel.readString()
        bgImageUrl = parcel.readString()
        heading = parcel.readString()
        headingIcon = parcel.readString()
        subHeading = parcel.readString()
        subHeadingIcon = parcel.readString()
        // EmblemModel's class loader is needed to rebuild the nested object. Because emblem and
        // emblem1 share a type, only their position in the Parcel tells them apart.
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem1 = parcel.readParcelable(EmblemModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(imageUrl)
        parcel.writeString(bgColor)
        parcel.writeString(bgImageUrl)
        parcel.writeString(heading)
        parcel.writeString(headingIcon)
        parcel.writeString(subHeading)
        parcel.writeString(subHeadingIcon)
        parcel.writeParcelable(emblem, flags)
        parcel.writeParcelable(emblem1, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name Android looks up to rebuild this class from a Parcel. newArray returns
     * an array of nulls of the requested size, so size 3 gives three empty slots.
     */
    companion object CREATOR : Parcelable.Creator<EzCredCardModel> {
        override fun createFromParcel(parcel: Parcel): EzCredCardModel {
            return EzCredCardModel(parcel)
        }

        override fun newArray(size: Int): Array<EzCredCardModel?> {
            return arrayOfNulls(size)
        }
    }
}
