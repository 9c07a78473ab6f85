/*
 * Describes a content carousel with a title, a view-all action, an autoScroll value and image
 * entries, mapped from JSON by Gson and written to a Parcel. autoScroll and images use the generic
 * writeValue and writeList calls rather than typed ones.
 */
package co.valmera.app.data.model.dynamiccards.ContentCarousel

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CardImageResponse

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContentCarouselModel() : Parcelable {

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    @SerializedName("autoScroll")
    @Expose
    var autoScroll: Int? = -1

    @SerializedName("images")
    @Expose
    var images: ArrayList<CardImageResponse>? = ArrayList()

    /**
     * Fields are read in the order writeToParcel writes them: title, viewAll, autoScroll, images. Both
     * methods must change together.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // A null autoScroll round-trips as null rather than the -1 default, and the safe cast
        // gives null for any non-Int value.
        autoScroll = parcel.readValue(Int::class.java.classLoader) as? Int
        images = ArrayList<CardImageResponse>().also {
            // readList fills this fresh list; a null images list was written with a -1 length, so
            // it reads back empty rather than null.
            parcel.readList(it, CardImageResponse::class.java.classLoader)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeValue(autoScroll)
        parcel.writeList(images)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentCarouselModel> {
        override fun createFromParcel(parcel: Parcel): ContentCarouselModel {
            return ContentCarouselModel(parcel)
        }

        override fun newArray(size: Int): Array<ContentCarouselModel?> {
            return arrayOfNulls(size)
        }
    }

}
