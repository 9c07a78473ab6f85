/*
 * Acts as a response envelope whose data key holds a CouponModel, built on BaseResponseModel2 and
 * made Parcelable. The parcel carries the data object through that object's own Parcelable code. A
 * null data is written as null and read back as null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponListingBaseModel() : BaseResponseModel2(), Parcelable {
    @Expose
    @SerializedName("data")
    var data: CouponModel? = null

    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(CouponModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponListingBaseModel> {
        override fun createFromParcel(parcel: Parcel): CouponListingBaseModel {
            return CouponListingBaseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponListingBaseModel?> {
            return arrayOfNulls(size)
        }
    }
}
