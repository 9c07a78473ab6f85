/*
 * Groups a staggered text block's title, view-all CTA, line count and items. Gson fills it, and it
 * is carried as a Parcelable. Fields go into the Parcel as title, viewAll, lines and items, and
 * they are read back in that same order.
 */
package co.valmera.app.data.model.dynamiccards.StaggeredText

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StaggeredTextModel() : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    /**
     * Stays -1 when the JSON has no "lines" key, because Gson builds the object through the no-arg
     * constructor and only overwrites keys that are present.
     */
    @Expose
    @SerializedName("lines")
    var lines: Int = -1

    @Expose
    @SerializedName("items")
    var items: ArrayList<StaggeredTextItemModel>? = ArrayList()

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        lines = parcel.readInt()
        // A null items list is parcelled as length -1 and restored as null, not as an empty list.
        items = parcel.createTypedArrayList(StaggeredTextItemModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeInt(lines)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StaggeredTextModel> {
        override fun createFromParcel(parcel: Parcel): StaggeredTextModel {
            return StaggeredTextModel(parcel)
        }

        override fun newArray(size: Int): Array<StaggeredTextModel?> {
            return arrayOfNulls(size)
        }
    }
}
