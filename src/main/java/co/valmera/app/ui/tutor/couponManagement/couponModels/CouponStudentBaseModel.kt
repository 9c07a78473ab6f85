/*
 * Response envelope whose "data" key holds a CouponObjectModel, built on BaseResponseModel2 for
 * Gson parsing. writeToParcel and the Parcel constructor handle only the data field, written and
 * read as one nested Parcelable.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponStudentBaseModel() : BaseResponseModel2(), Parcelable{
    @Expose
    @SerializedName("data")
    var data: CouponObjectModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This constructor first delegates to the primary one, so the parent is built with its
     * no-argument constructor before data is read.
     */
    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(CouponObjectModel::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<CouponStudentBaseModel> {
        override fun createFromParcel(parcel: Parcel): CouponStudentBaseModel {
            return CouponStudentBaseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponStudentBaseModel?> {
            return arrayOfNulls(size)
        }
    }

}
