/*
 * Wraps a carousel section as the data payload of a GraphQL response, building on the shared base
 * response model. Parcelling appends the payload after whatever the base class writes, and the
 * Parcel constructor reads it back in that same order.
 */
package co.valmera.app.data.model.dynamiccards.carouselFeaturedNew

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselCardNewResponse() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: CarouselCardNew ?= null

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        // Base fields must go first because the constructor calls readBaseFields before it reads
        // data.
        super.writeToParcel(parcel, p1)

        parcel.writeParcelable(data, p1)
    }

    constructor(parcel: Parcel) : this() {
        // Restores the base fields, then the payload written after them.
        readBaseFields(parcel)
        data = parcel.readParcelable(CarouselCardNew::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<CarouselCardNewResponse> {
        override fun createFromParcel(parcel: Parcel): CarouselCardNewResponse {
            return CarouselCardNewResponse(parcel)
        }

        override fun newArray(size: Int): Array<CarouselCardNewResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
