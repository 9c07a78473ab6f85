/*
 * Wraps a GraphQL response whose data payload is a CarouselCardsWithTextModel so it can be passed
 * as a Parcel, writing the base class fields before the carousel.
 */
package co.valmera.app.data.model.dynamiccards.CarouselCardsWithText

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselCardsWithTextBaseResponseModel() : GraphQLBaseResponseModel(){

    @Expose
    @SerializedName("data")
    var data: CarouselCardsWithTextModel? = null


    constructor(parcel: Parcel) : this() {
        // Read the base fields first, because writeToParcel writes them through super before data;
        // the two sides must stay in step or every later value is misread.
        readBaseFields(parcel)
        data = parcel.readParcelable(CarouselCardsWithTextModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarouselCardsWithTextBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): CarouselCardsWithTextBaseResponseModel {
            return CarouselCardsWithTextBaseResponseModel(
                parcel
            )
        }

        override fun newArray(size: Int): Array<CarouselCardsWithTextBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
