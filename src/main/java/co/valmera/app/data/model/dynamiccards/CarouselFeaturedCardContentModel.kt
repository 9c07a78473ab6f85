/*
 * Holds a content entry made of an image url, a star image url, a tag, a deeplink and a price
 * footer. Gson fills it from JSON, and Android passes it between components as a Parcelable. The
 * Parcel constructor reads the two strings and three nested Parcelables in the same order
 * writeToParcel writes them.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselFeaturedCardContentModel() : Parcelable {
        @SerializedName("url")
        @Expose
        var url: String? = null
        @SerializedName("starUrl")
        @Expose
        var starUrl: String? = null
        @SerializedName("tag")
        @Expose
        var tag: CarouselTagModel? = null
        @SerializedName("deeplink")
        @Expose
        var deeplink : DeeplinkModel?=null
        /**
         * Here footer maps to a ContentPriceModel, not to the FooterResponseModel used by
         * CardResponseModel, even though the JSON key is the same.
         */
        @SerializedName("footer")
        @Expose
        var footer : ContentPriceModel?=null

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        starUrl = parcel.readString()
        tag = parcel.readParcelable(CarouselTagModel::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        // The explicit type argument only fixes the return type of readParcelable. The class
        // loader is what lets the nested class be found.
        footer = parcel.readParcelable<ContentPriceModel>(ContentPriceModel::class.java.classLoader)
    }

    /**
     * The write order must match the reads above: url, starUrl, tag, deeplink, footer.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(starUrl)
        parcel.writeParcelable(tag, flags)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeParcelable(footer,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray returns a null-filled array
     * of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<CarouselFeaturedCardContentModel> {
        override fun createFromParcel(parcel: Parcel): CarouselFeaturedCardContentModel {
            return CarouselFeaturedCardContentModel(parcel)
        }

        override fun newArray(size: Int): Array<CarouselFeaturedCardContentModel?> {
            return arrayOfNulls(size)
        }
    }
}
