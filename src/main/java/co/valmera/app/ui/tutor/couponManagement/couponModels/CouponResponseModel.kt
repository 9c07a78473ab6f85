/*
 * Wraps one CouponListModel that Gson reads from the "coupon" key. writeToParcel and the Parcel
 * constructor move that single nested value, so the write and read order cannot drift, and a null
 * coupon comes back as null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponResponseModel() : Parcelable {
    @Expose
    @SerializedName("coupon")
    var coupon: CouponListModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coupon, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        coupon = parcel.readParcelable(CouponListModel::class.java.classLoader)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up when it rebuilds this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CouponResponseModel> {
        override fun createFromParcel(parcel: Parcel): CouponResponseModel {
            return CouponResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponResponseModel?> {
            return arrayOfNulls(size)
        }
    }


}
