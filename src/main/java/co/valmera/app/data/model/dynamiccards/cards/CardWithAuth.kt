/*
 * Mirrors a nested JSON shape, data → withAuth → cards, that Gson fills, and parcels the whole
 * tree. CardWithAuth writes its CardWithAuthResponse as a nested Parcelable, and that response
 * writes its cards as a typed list built through DynamicCardsModel's CREATOR. At each level,
 * reading follows the same field order as writing, so the two must change together.
 */
package co.valmera.app.data.model.dynamiccards.cards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CardWithAuth() : Parcelable {

    @SerializedName("withAuth")
    @Expose
    var withAuth: CardWithAuthResponse? = null

    /**
     * Defaults to -1; kept as an Int and written to the parcel as one.
     */
    @Expose
    @SerializedName("isFromRenderedData")
    var isFromRenderedData: Int = -1

    constructor(parcel: Parcel) : this() {
        // The nested class's class loader lets the parcel find its CREATOR; a withAuth written as
        // null comes back as null.
        withAuth = parcel.readParcelable(CardWithAuthResponse::class.java.classLoader)
        // Read after withAuth because it was written after it.
        isFromRenderedData = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(withAuth, flags)
        parcel.writeInt(isFromRenderedData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardWithAuth> {
        override fun createFromParcel(parcel: Parcel): CardWithAuth {
            return CardWithAuth(parcel)
        }

        override fun newArray(size: Int): Array<CardWithAuth?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Holds the card list for one withAuth object.
     */
    class CardWithAuthResponse() : Parcelable {

        @SerializedName("cards")
        @Expose
        var cards: ArrayList<DynamicCardsModel>? = ArrayList()

        constructor(parcel: Parcel) : this() {
            // Rebuilds each element with DynamicCardsModel.CREATOR, so every card loses the state
            // that class does not parcel.
            cards = parcel.createTypedArrayList(DynamicCardsModel.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(cards)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CardWithAuthResponse> {
            override fun createFromParcel(parcel: Parcel): CardWithAuthResponse {
                return CardWithAuthResponse(parcel)
            }

            override fun newArray(size: Int): Array<CardWithAuthResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
