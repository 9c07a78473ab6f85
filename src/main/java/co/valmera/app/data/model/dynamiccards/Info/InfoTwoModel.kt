/*
 * Holds an info card as Gson fills it from JSON: seven strings plus two nested models, a CTAModel
 * under "viewAll" and an EmblemModel under "emblem". The parcel constructor and writeToParcel
 * handle all nine fields in the same order. The nested models sit second and last, so a change to
 * either method must be repeated in the other.
 */
package co.valmera.app.data.model.dynamiccards.Info

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.EmblemModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InfoTwoModel() : Parcelable {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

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
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("subHeadingIcon")
    var subHeadingIcon: String? = null

    @Expose
    @SerializedName("emblem")
    var emblem: EmblemModel? = null


    /**
     * The order is title, viewAll, imageUrl, bgColor, bgImageUrl, heading, subHeading,
     * subHeadingIcon, then emblem. That is the exact sequence writeToParcel uses. Each nested
     * model is read with its own class's loader, and comes back null if it was written as null.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        imageUrl = parcel.readString()
        bgColor = parcel.readString()
        bgImageUrl = parcel.readString()
        heading = parcel.readString()
        subHeading = parcel.readString()
        subHeadingIcon = parcel.readString()
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
    }

    /**
     * Parcel values are positional, so moving viewAll after imageUrl here alone would hand the
     * CTAModel bytes to a string read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(imageUrl)
        parcel.writeString(bgColor)
        parcel.writeString(bgImageUrl)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeString(subHeadingIcon)
        parcel.writeParcelable(emblem, flags)
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InfoTwoModel> {
        override fun createFromParcel(parcel: Parcel): InfoTwoModel {
            return InfoTwoModel(parcel)
        }

        /**
         * Gives an array of the requested size with every slot null; the caller fills it.
         */
        override fun newArray(size: Int): Array<InfoTwoModel?> {
            return arrayOfNulls(size)
        }
    }
}
