package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Middle layer of the selected-courses response, mapping the "coupon" key to the course details.
 */
class CouponSelectedCoursesResponseModel() : Parcelable {
    @Expose
    @SerializedName("coupon")
    var coupon: CouponSelectedCoursesModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coupon, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The class loader passed here must be able to load CouponSelectedCoursesModel, or
     * unparcelling fails.
     */
    constructor(parcel: Parcel) : this() {
        coupon = parcel.readParcelable(CouponSelectedCoursesModel::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<CouponSelectedCoursesResponseModel> {
        override fun createFromParcel(parcel: Parcel): CouponSelectedCoursesResponseModel {
            return CouponSelectedCoursesResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponSelectedCoursesResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
