/*
 * Groups a titled row of StatsCardItemModel cards with an optional view-all call to action, parsed
 * from JSON by Gson and sent through a Parcel. Both parcel methods use the order title, viewAll,
 * cards, which is not the declaration order.
 */
package co.valmera.app.data.model.dynamiccards.StatsCard

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatsCardModel() : Parcelable {

    @Expose
    @SerializedName("cards")
    var cards: ArrayList<StatsCardItemModel>? = ArrayList()

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // createTypedArrayList returns null when a null list was written, so cards can be null
        // after unparceling even though it starts as an empty list.
        cards = parcel.createTypedArrayList(StatsCardItemModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeTypedList(cards)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatsCardModel> {
        override fun createFromParcel(parcel: Parcel): StatsCardModel {
            return StatsCardModel(parcel)
        }

        override fun newArray(size: Int): Array<StatsCardModel?> {
            return arrayOfNulls(size)
        }
    }
}
