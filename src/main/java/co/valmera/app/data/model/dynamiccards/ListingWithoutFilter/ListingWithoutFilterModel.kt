/*
 * Holds a listing card's title, a view-all action and its item rows. Gson fills the fields from
 * JSON. It is parcelled as the title, then viewAll, then the typed list of items, which is a
 * different order from the field declarations.
 */
package co.valmera.app.data.model.dynamiccards.ListingWithoutFilter

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListingWithoutFilterModel() : Parcelable {
    /**
     * Gson calls the no-arg constructor, so this stays an empty list when "items" is absent, but
     * an explicit JSON null sets it to null.
     */
    @Expose
    @SerializedName("items")
    var items: ArrayList<ListingWithoutFilterItemModel>? = ArrayList()

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, p1)
        // writeTypedList writes the size and then each row's fields without a class name, or
        // writes -1 for a null list.
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // A -1 size yields null here, so a null list stays null and an empty list stays empty
        // after the round trip.
        items = parcel.createTypedArrayList(ListingWithoutFilterItemModel.CREATOR)
    }


    companion object CREATOR : Parcelable.Creator<ListingWithoutFilterModel> {
        override fun createFromParcel(parcel: Parcel): ListingWithoutFilterModel {
            return ListingWithoutFilterModel(parcel)
        }

        override fun newArray(size: Int): Array<ListingWithoutFilterModel?> {
            return arrayOfNulls(size)
        }
    }
}
