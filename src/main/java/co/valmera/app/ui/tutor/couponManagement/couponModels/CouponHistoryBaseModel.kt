/*
 * Wraps a CouponHistoryListModel under the JSON key data, on top of BaseResponseModel2, and makes
 * the wrapper Parcelable.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponHistoryBaseModel() : BaseResponseModel2(), Parcelable {
    @Expose
    @SerializedName("data")
    var data: CouponHistoryListModel? = null

    constructor(parcel: Parcel) : this() {
        // Only data is read here, matching the single writeParcelable call below; a null data
        // round-trips as null.
        data = parcel.readParcelable(CouponHistoryListModel::class.java.classLoader)}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(data, flags) }

    override fun describeContents(): Int { return 0 }

    companion object CREATOR : Parcelable.Creator<CouponHistoryBaseModel> {
        override fun createFromParcel(parcel: Parcel): CouponHistoryBaseModel { return CouponHistoryBaseModel(parcel) }
        override fun newArray(size: Int): Array<CouponHistoryBaseModel?> { return arrayOfNulls(size) } }
}
