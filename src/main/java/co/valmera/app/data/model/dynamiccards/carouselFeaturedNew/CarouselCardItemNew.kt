/*
 * Holds one featured-carousel card that Gson fills from JSON, and passes it between Android
 * components as a Parcelable. Gson sets every annotated field by reflection. writeToParcel and the
 * Parcel constructor carry only the four strings, the two deeplinks and the tag, in one fixed
 * order that both sides must share.
 */
package co.valmera.app.data.model.dynamiccards.carouselFeaturedNew

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CarouselTagModel
import co.valmera.app.data.model.dynamiccards.EmblemModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselCardItemNew() : Parcelable {

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("imgUrl")
    var imgUrl: String? = null

    @Expose
    @SerializedName("iconUrl")
    var iconUrl: String? = null

    @Expose
    @SerializedName("headingIconUrl")
    var headingIconUrl: String? = null

    @Expose
    @SerializedName("headingIconDeeplink")
    var headingIconDeeplink: DeeplinkModel? = null

    @Expose
    @SerializedName("emblem1")
    var emblem1: EmblemModel? = null
        /**
         * The private setter means only Gson's reflection fills an emblem; other code can read it
         * but not assign it.
         */
        private set

    @Expose
    @SerializedName("emblem2")
    var emblem2: EmblemModel? = null
        private set

    @Expose
    @SerializedName("emblem3")
    var emblem3: EmblemModel? = null
        private set

    @Expose
    @SerializedName("tag")
    var tag: CarouselTagModel? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    // Emblems are not part of the parcel
    constructor(parcel: Parcel) : this() {
        // Reads must follow writeToParcel exactly: four strings, then the heading-icon deeplink,
        // the tag and the deeplink. Swapping any two would shift every later value.
        heading = parcel.readString()
        imgUrl = parcel.readString()
        iconUrl = parcel.readString()
        headingIconUrl = parcel.readString()
        headingIconDeeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        tag = parcel.readParcelable(CarouselTagModel::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(heading)
        parcel.writeString(imgUrl)
        parcel.writeString(iconUrl)
        parcel.writeString(headingIconUrl)
        // writeParcelable records a null marker for an absent object, and the matching
        // readParcelable returns null, so any of these three may be missing.
        parcel.writeParcelable(headingIconDeeplink, flags)
        parcel.writeParcelable(tag, flags)
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarouselCardItemNew> {
        override fun createFromParcel(parcel: Parcel): CarouselCardItemNew {
            return CarouselCardItemNew(parcel)
        }

        override fun newArray(size: Int): Array<CarouselCardItemNew?> {
            return arrayOfNulls(size)
        }
    }
}
