/*
 * Holds one store tab as parsed from JSON by its SerializedName keys: a name, a category, sort
 * options and two NameId lists. Both TabModel and its nested SortData can also travel in a Parcel.
 * Each Parcel constructor reads fields in exactly the order its writeToParcel writes them, so a
 * new field must go in the same position in both methods, or every later field is read from the
 * wrong slot.
 */
package co.valmera.app.data.model.videostore.storetabs

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TabModel() : Parcelable {
    @Expose
    @SerializedName("tabName")
    var tabName: String? = null

    @Expose
    @SerializedName("tabCategory")
    var tabCategory: String? = null

    @Expose
    @SerializedName("sortData")
    var sortData: ArrayList<SortData>? = null

    @Expose
    @SerializedName("filters")
    var filters: ArrayList<NameId>? = null

    @Expose
    @SerializedName("categories")
    var categories: ArrayList<NameId>? = null

    constructor(parcel: Parcel) : this() {
        tabName = parcel.readString()
        tabCategory = parcel.readString()
        // Passing SortData resolves to its companion object CREATOR; a list that writeTypedList
        // wrote as null comes back here as null, not as an empty list.
        sortData = parcel.createTypedArrayList(SortData)
        filters = parcel.createTypedArrayList(NameId.CREATOR)
        categories = parcel.createTypedArrayList(NameId.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tabName)
        parcel.writeString(tabCategory)
        parcel.writeTypedList(sortData)
        parcel.writeTypedList(filters)
        parcel.writeTypedList(categories)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class SortData() : Parcelable {
        @Expose
        @SerializedName("id")
        var id: Int? = null

        @Expose
        @SerializedName("value")
        var value: String? = null

        @Expose
        @SerializedName("name")
        var name: String? = null

        @Expose
        @SerializedName("order")
        var order: String? = null

        constructor(parcel: Parcel) : this() {
            // The id is written with writeValue, so a null id survives the round trip: readValue
            // gives back null, and the safe cast also turns any non-Int value into null.
            id = parcel.readValue(Int::class.java.classLoader) as? Int
            value = parcel.readString()
            name = parcel.readString()
            order = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(value)
            parcel.writeString(name)
            parcel.writeString(order)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that Android's Parcelable lookup and createTypedArrayList(SortData) in
         * TabModel both find it.
         */
        companion object CREATOR : Parcelable.Creator<SortData> {
            override fun createFromParcel(parcel: Parcel): SortData {
                return SortData(parcel)
            }

            override fun newArray(size: Int): Array<SortData?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<TabModel> {
        override fun createFromParcel(parcel: Parcel): TabModel {
            return TabModel(parcel)
        }

        override fun newArray(size: Int): Array<TabModel?> {
            return arrayOfNulls(size)
        }
    }
}
