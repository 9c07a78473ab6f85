/*
 * Carries a share card's text, image URLs, a view-all CTA and two emblems. Gson maps it from JSON,
 * and it is copied across components as a Parcelable. The Parcel constructor and writeToParcel
 * walk the same eight fields in the same order. Because strings and nested Parcelables are
 * interleaved, swapping two lines in one method but not the other makes reads pick up the wrong
 * type of value.
 */
package co.valmera.app.data.model.dynamiccards.ShareCard

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.EmblemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ShareCardModel() : Parcelable {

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
    @SerializedName("bgImageUrl")
    var bgImageUrl: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("emblem1")
    var emblem1: EmblemModel? = null

    @Expose
    @SerializedName("emblem2")
    var emblem2: EmblemModel? = null

    /**
     * Each nested Parcelable is read with its own class's loader so its concrete type can be
     * rebuilt, and a field written as null comes back null.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        imageUrl = parcel.readString()
        bgImageUrl = parcel.readString()
        heading = parcel.readString()
        subHeading = parcel.readString()
        emblem1 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem2 = parcel.readParcelable(EmblemModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(imageUrl)
        parcel.writeString(bgImageUrl)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeParcelable(emblem1, flags)
        parcel.writeParcelable(emblem2, flags)
    }

    /**
     * Returns 0 because none of the fields are file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareCardModel> {
        override fun createFromParcel(parcel: Parcel): ShareCardModel {
            return ShareCardModel(parcel)
        }

        override fun newArray(size: Int): Array<ShareCardModel?> {
            return arrayOfNulls(size)
        }
    }
}
