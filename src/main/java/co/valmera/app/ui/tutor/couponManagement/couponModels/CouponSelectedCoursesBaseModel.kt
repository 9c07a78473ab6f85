/*
 * Outer envelope for the selected-courses reply. Gson fills data from the "data" key, and data
 * holds the "coupon" object one level down. The Parcel form nests the same way: data is written as
 * one Parcelable and read back with that class's own loader.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponSelectedCoursesBaseModel() : Parcelable {
    @Expose
    @SerializedName("data")
    var data: CouponSelectedCoursesResponseModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * readParcelable needs the nested class's loader to find its CREATOR, and a null data written
     * earlier comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(CouponSelectedCoursesResponseModel::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<CouponSelectedCoursesBaseModel> {
        override fun createFromParcel(parcel: Parcel): CouponSelectedCoursesBaseModel {
            return CouponSelectedCoursesBaseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponSelectedCoursesBaseModel?> {
            return arrayOfNulls(size)
        }
    }
}
