/*
 * Wraps a CouponResponseModel under the JSON key data, on top of BaseResponseModel2, and makes the
 * wrapper Parcelable.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponBaseModel() : BaseResponseModel2(), Parcelable {
    @Expose
    @SerializedName("data")
    var data: CouponResponseModel? = null

    constructor(parcel: Parcel) : this() {
        // readParcelable uses the class loader to find the written class's CREATOR; a null data
        // written by writeParcelable reads back as null.
        data = parcel.readParcelable(CouponResponseModel::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponBaseModel> {
        override fun createFromParcel(parcel: Parcel): CouponBaseModel {
            return CouponBaseModel(parcel)
        }
        override fun newArray(size: Int): Array<CouponBaseModel?> {
            return arrayOfNulls(size)
        }
    }
}
