/*
 * Wraps one CouponDataModel under the JSON key coupon for Gson and makes that wrapper Parcelable.
 * Its single field is parceled with writeParcelable, so the nested model's own Parcelable code
 * does the work, and a null coupon stays null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponObjectModel() : Parcelable {
    @Expose
    @SerializedName("coupon")
    var coupon: CouponDataModel? = null

    constructor(parcel: Parcel) : this() {
        coupon = parcel.readParcelable(CouponDataModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coupon, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponObjectModel> {
        override fun createFromParcel(parcel: Parcel): CouponObjectModel {
            return CouponObjectModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponObjectModel?> {
            return arrayOfNulls(size)
        }
    }
}
