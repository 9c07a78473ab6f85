/*
 * Describes one row of a coupon listing. Status, type and code are nested Parcelable models,
 * label, name and used are plain strings, and isEditable is a non-null Int. Gson maps each key by
 * @SerializedName, and the Parcel methods copy the same seven fields in a fixed order.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponListingModel() : Parcelable {
    @Expose
    @SerializedName("status")
    var status: CouponStatusModel? = null

    @Expose
    @SerializedName("label")
    var label: String? = null

    @Expose
    @SerializedName("couponType")
    var couponType: CouponTypeModel? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("used")
    var used: String? = null

    @Expose
    @SerializedName("code")
    var code: CouponCodeModel? = null

    /**
     * Starts at -1 and keeps that value when the JSON leaves the key out, because Gson creates the
     * object through the no-arg constructor, which runs this initializer. Being non-null, it goes
     * through writeInt and readInt, so every value, -1 included, comes back exactly.
     */
    @Expose
    @SerializedName("isEditable")
    var isEditable: Int = -1

    /**
     * Reads status, label, couponType, name, used, code and isEditable in this order. It must mirror
     * writeToParcel exactly, because a Parcel carries no field names.
     */
    constructor(parcel: Parcel) : this() {
        status = parcel.readParcelable(CouponStatusModel::class.java.classLoader)
        label = parcel.readString()
        couponType = parcel.readParcelable(CouponTypeModel::class.java.classLoader)
        name = parcel.readString()
        used = parcel.readString()
        code = parcel.readParcelable(CouponCodeModel::class.java.classLoader)
        isEditable = parcel.readInt()
    }

    /**
     * Must stay in step with the parcel constructor. isEditable is written last with writeInt
     * because it can never be null, so it needs no type tag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(status, flags)
        parcel.writeString(label)
        parcel.writeParcelable(couponType, flags)
        parcel.writeString(name)
        parcel.writeString(used)
        parcel.writeParcelable(code, flags)
        parcel.writeInt(isEditable)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponListingModel> {
        override fun createFromParcel(parcel: Parcel): CouponListingModel {
            return CouponListingModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponListingModel?> {
            return arrayOfNulls(size)
        }
    }
}
