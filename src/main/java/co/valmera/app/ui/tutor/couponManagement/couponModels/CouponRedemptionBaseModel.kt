/*
 * Acts as a response envelope whose data key holds a CouponRedemptionResponseModel, and extends
 * BaseResponseModel2. Parceling passes straight through to the nested response, whose own code
 * writes the redemptions list and total. A missing data field is stored as null and restored as
 * null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponRedemptionBaseModel() : BaseResponseModel2(), Parcelable {
    @Expose
    @SerializedName("data")
    var data: CouponRedemptionResponseModel? = null

    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(CouponRedemptionResponseModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponRedemptionBaseModel> {
        override fun createFromParcel(parcel: Parcel): CouponRedemptionBaseModel {
            return CouponRedemptionBaseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponRedemptionBaseModel?> {
            return arrayOfNulls(size)
        }
    }
}
