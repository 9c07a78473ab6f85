/*
 * Holds a listing card, with a title, a starUrl string, a view-all action, a count and a list of
 * CourseListingItemModel entries, filled by Gson and copied through a Parcel. writeToParcel fixes
 * the Parcel sequence as title, starUrl, viewAll, count, items, and the Parcel constructor must
 * read in exactly that sequence.
 */
package co.valmera.app.data.model.dynamiccards.CourseListingCard

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CourseListingItemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@SuppressLint("ParcelCreator")
class CourseListingCardModel() : Parcelable {
    @SerializedName("items")
    @Expose
    var items: ArrayList<CourseListingItemModel>? = arrayListOf()

    @SerializedName("count")
    @Expose
    var count: Int = -1

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("starUrl")
    @Expose
    var starUrl: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        starUrl = parcel.readString()
        viewAll = parcel.readParcelable<CTAModel>(CTAModel::class.java.classLoader)
        // Written between viewAll and items, so moving either this read or its write shifts every
        // later value.
        count = parcel.readInt()
        items = parcel.createTypedArrayList(CourseListingItemModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(starUrl)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeInt(count)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseListingCardModel> {
        override fun createFromParcel(parcel: Parcel): CourseListingCardModel {
            return CourseListingCardModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseListingCardModel?> {
            return arrayOfNulls(size)
        }
    }
}
