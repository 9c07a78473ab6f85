/*
 * Describes one row of the listing: heading texts, a status, a deeplink and an optional footer.
 * Gson fills the fields from JSON. For parcelling, the three strings are written first, then the
 * three nested Parcelables, each of which writes its own fields in turn, and the Parcel
 * constructor reads them back in the same sequence.
 */
package co.valmera.app.data.model.dynamiccards.ListingWithoutFilter

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.FeedbackOptionsModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListingWithoutFilterItemModel() : Parcelable {
    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("subHeadingIcon")
    var subHeadingIcon: String? = null

    @Expose
    @SerializedName("status")
    var status: FeedbackOptionsModel? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    @Expose
    @SerializedName("footer")
    var footer: ListingWithoutFilterItemFooterModel? = null

    /**
     * Writing footer with writeParcelable nests all ten of its fields after deeplink, so the
     * item's order here must match the constructor below.
     */
    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeString(subHeadingIcon)
        parcel.writeParcelable(status, p1)
        parcel.writeParcelable(deeplink, p1)
        parcel.writeParcelable(footer, p1)
    }

    /**
     * Returns 0 because none of the written fields carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each readParcelable takes the class loader of the declared type so the stored class name can
     * be resolved, and null fields come back null.
     */
    constructor(parcel: Parcel) : this() {
        heading = parcel.readString()
        subHeading = parcel.readString()
        subHeadingIcon = parcel.readString()
        status = parcel.readParcelable(FeedbackOptionsModel::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        footer = parcel.readParcelable(ListingWithoutFilterItemFooterModel::class.java.classLoader)
    }


    /**
     * Used by ListingWithoutFilterModel through createTypedArrayList to rebuild each row.
     */
    companion object CREATOR : Parcelable.Creator<ListingWithoutFilterItemModel> {
        override fun createFromParcel(parcel: Parcel): ListingWithoutFilterItemModel {
            return ListingWithoutFilterItemModel(parcel)
        }

        override fun newArray(size: Int): Array<ListingWithoutFilterItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
