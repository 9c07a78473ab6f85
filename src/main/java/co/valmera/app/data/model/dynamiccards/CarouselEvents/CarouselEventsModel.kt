/*
 * Describes an events carousel made of a title, a view-all action and a list of cards. Gson parses
 * it from JSON, and it is carried through a Parcel in the fixed order title, viewAll, cards.
 */
package co.valmera.app.data.model.dynamiccards.CarouselEvents

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselEventsModel() : Parcelable {

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    @SerializedName("cards")
    @Expose
    var cards: ArrayList<CardResponseModel>? = ArrayList()

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // A list that writeTypedList wrote as null reads back as null here, so nullness survives
        // the round trip.
        cards = parcel.createTypedArrayList(CardResponseModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeTypedList(cards)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarouselEventsModel> {
        override fun createFromParcel(parcel: Parcel): CarouselEventsModel {
            return CarouselEventsModel(parcel)
        }

        override fun newArray(size: Int): Array<CarouselEventsModel?> {
            return arrayOfNulls(size)
        }
    }

}
