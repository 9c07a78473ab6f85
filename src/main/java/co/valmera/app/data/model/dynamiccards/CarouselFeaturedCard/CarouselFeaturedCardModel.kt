/*
 * Models a featured-card carousel with a title, a view-all action and a list of image entries,
 * mapped from JSON keys by Gson and flattened to a Parcel. The constructor reads title, viewAll
 * and images in the order writeToParcel writes them, so changing either side alone misreads every
 * later field.
 */
package co.valmera.app.data.model.dynamiccards.CarouselFeaturedCard

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CarouselFeaturedCardContentModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselFeaturedCardModel() : Parcelable {

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    @SerializedName("images")
    @Expose
    var images: ArrayList<CarouselFeaturedCardContentModel>? = ArrayList()

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // Each element is rebuilt with the CREATOR of CarouselFeaturedCardContentModel, and a null
        // list written by writeTypedList comes back as null.
        images = parcel.createTypedArrayList(CarouselFeaturedCardContentModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeTypedList(images)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarouselFeaturedCardModel> {
        override fun createFromParcel(parcel: Parcel): CarouselFeaturedCardModel {
            return CarouselFeaturedCardModel(parcel)
        }

        override fun newArray(size: Int): Array<CarouselFeaturedCardModel?> {
            return arrayOfNulls(size)
        }
    }

}
