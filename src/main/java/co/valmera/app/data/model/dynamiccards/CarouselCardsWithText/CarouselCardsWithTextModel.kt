/*
 * Carries a text-led card carousel, with a title, heading, description, view-all action and cards,
 * parsed from JSON by Gson and passed as a Parcel. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them: title, viewAll, heading, description, cards.
 */
package co.valmera.app.data.model.dynamiccards.CarouselCardsWithText

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class CarouselCardsWithTextModel(): Parcelable {

    @Expose
    @SerializedName("title")
    var title: String?=null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? =null

    @Expose
    @SerializedName("heading")
    var heading: String?=null

    @Expose
    @SerializedName("description")
    var description: String?=null

    @Expose
    @SerializedName("cards")
    var cards: java.util.ArrayList<CardResponseModel>? = ArrayList()


    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        heading = parcel.readString()
        description = parcel.readString()
        cards = parcel.createTypedArrayList(CardResponseModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // A null viewAll is written as a null marker, and readParcelable returns null for it on
        // the other side.
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(heading)
        parcel.writeString(description)
        parcel.writeTypedList(cards)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarouselCardsWithTextModel> {
        override fun createFromParcel(parcel: Parcel): CarouselCardsWithTextModel {
            return CarouselCardsWithTextModel(parcel)
        }

        override fun newArray(size: Int): Array<CarouselCardsWithTextModel?> {
            return arrayOfNulls(size)
        }
    }

}
