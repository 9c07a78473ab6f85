/*
 * Holds a card's type as three nullable strings that Gson fills from JSON keys, and carries them
 * between Android components as a Parcelable. The parcel constructor reads id, name, properties in
 * exactly the order writeToParcel writes them, which is not the declaration order; changing one
 * order without the other swaps values between fields.
 */
package co.valmera.app.data.model.dynamiccards.cards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import utils.AppConstants

class CardType() : Parcelable {

    @SerializedName("name")
    @Expose
    var name: String? = AppConstants.CardKind.NONE.type

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("properties")
    @Expose
    var properties: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        properties = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(properties)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardType> {
        override fun createFromParcel(parcel: Parcel): CardType {
            return CardType(parcel)
        }

        override fun newArray(size: Int): Array<CardType?> {
            return arrayOfNulls(size)
        }
    }
}
