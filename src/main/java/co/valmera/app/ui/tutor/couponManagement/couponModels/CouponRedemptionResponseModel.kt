/*
 * Holds a list of redemptions together with the count the server sends under redeems_total, and
 * makes both Parcelable. The list goes through writeTypedList and createTypedArrayList with the
 * element CREATOR. The total goes through writeValue and readValue, so a null total stays null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponRedemptionResponseModel() : Parcelable {
    @Expose
    @SerializedName("redeems")
    var redeems: ArrayList<CouponRedemptionModel>? = null

    @Expose
    @SerializedName("redeems_total")
    var redeemsTotal: Int? = null

    constructor(parcel: Parcel) : this() {
        redeems = parcel.createTypedArrayList(CouponRedemptionModel)
        redeemsTotal = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Same order as the parcel constructor reads them
        parcel.writeTypedList(redeems)
        parcel.writeValue(redeemsTotal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponRedemptionResponseModel> {
        override fun createFromParcel(parcel: Parcel): CouponRedemptionResponseModel {
            return CouponRedemptionResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponRedemptionResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
