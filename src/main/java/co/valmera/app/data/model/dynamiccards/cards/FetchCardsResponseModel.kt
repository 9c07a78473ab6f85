/*
 * The top-level response for fetching cards. Gson puts the "data" key into a CardWithAuth, whose
 * withAuth.cards holds the card list. It extends GraphQLBaseResponseModel and parcels only that
 * one field.
 */
package co.valmera.app.data.model.dynamiccards.cards

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FetchCardsResponseModel() : GraphQLBaseResponseModel() {

    @SerializedName("data")
    @Expose
    var data: CardWithAuth? = null

    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(CardWithAuth::class.java.classLoader)
    }

    /**
     * Writes only data, makes no super call, and pairs with the constructor's single
     * readParcelable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FetchCardsResponseModel> {
        override fun createFromParcel(parcel: Parcel): FetchCardsResponseModel {
            return FetchCardsResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<FetchCardsResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
