/*
 * Holds one action carousel parsed by Gson from the data payload, with a title, image, view-all
 * action, colours and a list of cards. writeToParcel writes each field in a fixed order, and the
 * Parcel constructor reads them back in that same order. Adding a field means inserting it at the
 * same position in both.
 */
package co.valmera.app.data.model.dynamiccards.ActionCarousel

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class ActionCarouselModel() : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    @Expose
    @SerializedName("cards")
    var cards: java.util.ArrayList<CardResponseModel>? = ArrayList()


    @Expose
    @SerializedName("bgColor")
    var bgColor: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("headingColor")
    var headingColor: String? = null


    /**
     * Order is title, imageUrl, viewAll, cards, bgColor, heading, headingColor, mirroring writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        imageUrl = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // writeTypedList stores a null list as a length of -1, which createTypedArrayList turns
        // back into null, so both null and empty lists survive the round trip unchanged.
        cards = parcel.createTypedArrayList(CardResponseModel.CREATOR)
        bgColor = parcel.readString()
        heading = parcel.readString()
        headingColor = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeTypedList(cards)
        parcel.writeString(bgColor)
        parcel.writeString(heading)
        parcel.writeString(headingColor)
    }

    override fun describeContents(): Int {
        return 0
    }



    companion object CREATOR : Parcelable.Creator<ActionCarouselModel> {
        override fun createFromParcel(parcel: Parcel): ActionCarouselModel {
            return ActionCarouselModel(parcel)
        }

        override fun newArray(size: Int): Array<ActionCarouselModel?> {
            return arrayOfNulls(size)
        }
    }
}
