/*
 * Groups a titled list with an optional view-all call to action, parsed from JSON by Gson and
 * passed through a Parcel. Its items are CourseListingItemModel objects, and both parcel methods
 * keep the order title, viewAll, items.
 */
package co.valmera.app.data.model.dynamiccards.TextList

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CourseListingItemModel
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextListModel() : Parcelable {

    @Expose
    @SerializedName("items")
    var items: ArrayList<CourseListingItemModel>? = ArrayList()

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        // createTypedArrayList rebuilds each element through CourseListingItemModel.CREATOR and
        // returns null when writeTypedList was given null, so items may be null after a round
        // trip.
        items = parcel.createTypedArrayList(CourseListingItemModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextListModel> {
        override fun createFromParcel(parcel: Parcel): TextListModel {
            return TextListModel(parcel)
        }

        override fun newArray(size: Int): Array<TextListModel?> {
            return arrayOfNulls(size)
        }
    }
}
