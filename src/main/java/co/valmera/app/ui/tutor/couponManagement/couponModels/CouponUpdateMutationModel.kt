/*
 * Result of a coupon mutation, with a delete flag and an updated coupon taken from the "delete"
 * and "update" keys. Both are nullable. The Parcel form writes the flag as a tagged value before
 * the nested CouponListModel and reads them back in the same order.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponUpdateMutationModel() : Parcelable {
    @Expose
    @SerializedName("delete")
    var delete: Boolean? = null

    @Expose
    @SerializedName("update")
    var update: CouponListModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(delete)
        parcel.writeParcelable(update, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        // readValue returns a boxed Boolean or null, so an unset delete flag stays null instead of
        // turning into false.
        delete = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        update = parcel.readParcelable(CouponListModel::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<CouponUpdateMutationModel> {
        override fun createFromParcel(parcel: Parcel): CouponUpdateMutationModel {
            return CouponUpdateMutationModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponUpdateMutationModel?> {
            return arrayOfNulls(size)
        }
    }
}
