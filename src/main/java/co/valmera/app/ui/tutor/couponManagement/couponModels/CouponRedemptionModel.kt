/*
 * Records one coupon redemption: the coupon and user involved, the courses, the timestamp and
 * amount fields, and a state. Gson fills it from JSON by key. The Parcel methods copy all ten
 * fields in one fixed order, and they hand the coupon, the user and each course to their own
 * Parcelable code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponRedemptionModel() : Parcelable {
    @Expose
    @SerializedName("coupon")
    var coupon: CouponListModel? = null

    @Expose
    @SerializedName("user")
    var user: UsersModel? = null

    @Expose
    @SerializedName("courses")
    var courses: ArrayList<CourseAttributesModel>? = null

    @Expose
    @SerializedName("redeemedAt")
    var redeemedAt: String? = null

    @Expose
    @SerializedName("reversedAt")
    var reversedAt: Float? = null

    @Expose
    @SerializedName("settledAt")
    var settledAt: Int? = null

    @Expose
    @SerializedName("initialAmount")
    var initialAmount: Float? = null

    @Expose
    @SerializedName("discountedAmount")
    var discountedAmount: Float? = null

    @Expose
    @SerializedName("discountAmount")
    var discountAmount: Float? = null

    @Expose
    @SerializedName("state")
    var state: Float? = null

    constructor(parcel: Parcel) : this() {
        coupon = parcel.readParcelable(CouponListModel::class.java.classLoader)
        user = parcel.readParcelable(UsersModel::class.java.classLoader)
        courses = parcel.createTypedArrayList(CourseAttributesModel)
        redeemedAt = parcel.readString()
        // A Float written by writeValue comes back from readValue as a Float whatever loader is
        // passed, since the loader is used for Parcelable-type values. The as? cast yields null
        // for a stored null.
        reversedAt = parcel.readValue(Int::class.java.classLoader) as? Float
        settledAt = parcel.readValue(Int::class.java.classLoader) as? Int
        initialAmount = parcel.readValue(Float::class.java.classLoader) as? Float
        discountedAmount = parcel.readValue(Float::class.java.classLoader) as? Float
        discountAmount = parcel.readValue(Float::class.java.classLoader) as? Float
        state = parcel.readValue(Float::class.java.classLoader) as? Float
    }

    /**
     * The write order must equal the read order in the parcel constructor. writeValue puts a type
     * tag before each nullable number, so on reading, null, Int and Float can be told apart.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coupon, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeTypedList(courses)
        parcel.writeString(redeemedAt)
        parcel.writeValue(reversedAt)
        parcel.writeValue(settledAt)
        parcel.writeValue(initialAmount)
        parcel.writeValue(discountedAmount)
        parcel.writeValue(discountAmount)
        parcel.writeValue(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponRedemptionModel> {
        override fun createFromParcel(parcel: Parcel): CouponRedemptionModel {
            return CouponRedemptionModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponRedemptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
