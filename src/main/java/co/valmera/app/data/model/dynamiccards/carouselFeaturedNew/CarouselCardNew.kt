/*
 * Models a carousel section that Gson fills from JSON: a title, its item cards and a view-all
 * action. Only the title and the view-all action cross a Parcel, so an instance rebuilt from one
 * keeps the empty list set by the field initialiser.
 */
package co.valmera.app.data.model.dynamiccards.carouselFeaturedNew

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselCardNew() : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("content")
    var content: ArrayList<CarouselCardItemNew> = arrayListOf()

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    // Content is not part of the parcel
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here, title before viewAll, is the order the Parcel constructor reads them.
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarouselCardNew> {
        override fun createFromParcel(parcel: Parcel): CarouselCardNew {
            return CarouselCardNew(parcel)
        }

        override fun newArray(size: Int): Array<CarouselCardNew?> {
            return arrayOfNulls(size)
        }
    }
}
