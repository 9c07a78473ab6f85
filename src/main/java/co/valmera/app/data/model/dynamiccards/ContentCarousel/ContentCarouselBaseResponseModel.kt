/*
 * Carries a GraphQL response whose data field holds a ContentCarouselModel. Gson parses it, and it
 * is sent across components as a Parcelable, with the base fields first and data after them.
 */
package co.valmera.app.data.model.dynamiccards.ContentCarousel

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContentCarouselBaseResponseModel() : GraphQLBaseResponseModel(), Parcelable {

    @SerializedName("data")
    @Expose
    var data: ContentCarouselModel? = null

    constructor(parcel: Parcel) : this() {
        // Reads the inherited fields before data to match super.writeToParcel; skipping this step
        // would make data read from the wrong position.
        readBaseFields(parcel)
        data = parcel.readParcelable(ContentCarouselModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentCarouselBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): ContentCarouselBaseResponseModel {
            return ContentCarouselBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ContentCarouselBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
