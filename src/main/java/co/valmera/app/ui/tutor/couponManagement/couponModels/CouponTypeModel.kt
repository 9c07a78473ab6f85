package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Coupon type as a raw type string with display text and colour.
 */
class CouponTypeModel() : Parcelable {

    @Expose
    @SerializedName("typeToShow")
    var typeToShow: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("color")
    var color: String? = null

    /**
     * Type, color and typeToShow are written, in this order, and the constructor reads them in the
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(color)
        parcel.writeString(typeToShow)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the same three strings as writeToParcel, in the same order.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        color = parcel.readString()
        typeToShow = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<CouponTypeModel> {
        override fun createFromParcel(parcel: Parcel): CouponTypeModel {
            return CouponTypeModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponTypeModel?> {
            return arrayOfNulls(size)
        }
    }
}
