/*
 * Carries a page of coupon data: the full coupons list, a totalCount, a title and a list of
 * listing rows. Each list is parceled with writeTypedList, so every element uses its own
 * writeToParcel, and createTypedArrayList rebuilds the elements through their CREATOR. A null list
 * stays null across the round trip.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponModel(): Parcelable {
    @Expose
    @SerializedName("coupons")
    var coupons: ArrayList<CouponListModel>? = null

    /**
     * Comes from its own JSON key, so it holds whatever count the server reports rather than
     * coupons.size. writeValue and readValue keep a null count null.
     */
    @Expose
    @SerializedName("totalCount")
    var totalCount: Int? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("list")
    var list: ArrayList<CouponListingModel>? = null

    constructor(parcel: Parcel) : this() {
        coupons = parcel.createTypedArrayList(CouponListModel)
        totalCount = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        list = parcel.createTypedArrayList(CouponListingModel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(coupons)
        parcel.writeValue(totalCount)
        parcel.writeString(title)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponModel> {
        override fun createFromParcel(parcel: Parcel): CouponModel {
            return CouponModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponModel?> {
            return arrayOfNulls(size)
        }
    }
}
