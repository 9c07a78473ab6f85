/*
 * Groups a label with a list of CouponHistoryModel entries that Gson reads, and makes the group
 * Parcelable.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponHistoryListModel() : Parcelable {
    @Expose
    @SerializedName("label")
    var label: String? = null

    @Expose
    @SerializedName("list")
    var list: ArrayList<CouponHistoryModel>? = null

    constructor(parcel: Parcel) : this() {
        label = parcel.readString()
        // The list is read after label because writeToParcel writes label first. The CREATOR
        // rebuilds each entry, and a null list reads back as null.
        list = parcel.createTypedArrayList(CouponHistoryModel.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static field Parcel uses to rebuild it.
     */
    companion object CREATOR : Parcelable.Creator<CouponHistoryListModel> {
        override fun createFromParcel(parcel: Parcel): CouponHistoryListModel {
            return CouponHistoryListModel(parcel)
        }
        override fun newArray(size: Int): Array<CouponHistoryListModel?> {
            return arrayOfNulls(size)
        }
    }
}
