/*
 * Holds a GraphQL response whose data is a payment carousel card. Gson parses it from JSON, and it
 * is passed between Android components as a Parcelable. Writing puts the parent's fields first and
 * then data, and the Parcel constructor reads them back in that same order, so both methods must
 * change together.
 */
package co.valmera.app.data.model.dynamiccards.PaymentCarousel

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentCarouselBaseResponseModel() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: PaymentCarouselCardModel? = null

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        // A null data is written as a null marker and read back as null.
        data = parcel.readParcelable(PaymentCarouselCardModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentCarouselBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): PaymentCarouselBaseResponseModel {
            return PaymentCarouselBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentCarouselBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
