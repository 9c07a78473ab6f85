/*
 * Carries a GraphQL response whose "data" payload is a ListingWithoutFilterModel and lets it be
 * passed through a Parcel. Gson fills the fields from JSON. When the object is parcelled, the
 * parent writes its fields first and the listing is nested after them, and the Parcel constructor
 * must consume them in that same order.
 */
package co.valmera.app.data.model.dynamiccards.ListingWithoutFilter

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListingWithoutFilterBaseResponseModel() : GraphQLBaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: ListingWithoutFilterModel? = null

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        super.writeToParcel(parcel, p1)
        // writeParcelable records the class name before the content, and a null data reads back as
        // null.
        parcel.writeParcelable(data, p1)
    }

    /**
     * Reads the parent's fields first, then data, as writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        // The class loader resolves the class name that writeParcelable stored for data.
        data = parcel.readParcelable(ListingWithoutFilterModel::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ListingWithoutFilterBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): ListingWithoutFilterBaseResponseModel {
            return ListingWithoutFilterBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ListingWithoutFilterBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
