/*
 * Envelope whose "coupon" key holds a CouponUpdateMutationModel. writeToParcel stores it as one
 * nested Parcelable, and the Parcel constructor reads it back into the same field.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponUpdateResponseModel() : Parcelable {
    @Expose
    @SerializedName("coupon")
    var coupon: CouponUpdateMutationModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coupon, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        coupon = parcel.readParcelable(CouponUpdateResponseModel::class.java.classLoader)
    }

    /**
     * createFromParcel hands the whole Parcel to the secondary constructor. newArray returns a
     * null-filled array of the requested size, which Parcel uses when it reads typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<CouponUpdateResponseModel> {
        override fun createFromParcel(parcel: Parcel): CouponUpdateResponseModel {
            return CouponUpdateResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponUpdateResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
