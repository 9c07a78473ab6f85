/*
 * Wraps a single coupon under the JSON key user so Gson can map that envelope, and makes the
 * wrapper Parcelable so it can pass between components. The whole payload is the one nested
 * coupon, written and read with writeParcelable and readParcelable, both of which accept null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponListUser(): Parcelable {
    @Expose
    @SerializedName("user")
    var user: CouponListModel? = null

    constructor(parcel: Parcel) : this() {
        user = parcel.readParcelable(CouponListModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponListUser> {
        override fun createFromParcel(parcel: Parcel): CouponListUser {
            return CouponListUser(parcel)
        }

        override fun newArray(size: Int): Array<CouponListUser?> {
            return arrayOfNulls(size)
        }
    }
}
