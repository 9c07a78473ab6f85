/*
 * Records one change to a coupon: the key that changed, its old and new values as strings, an
 * update group, the user who made it and when. Gson fills it from the same-named JSON keys.
 * writeToParcel and the Parcel constructor copy the six fields in declaration order, and both
 * sides must keep that order.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponUpdateHistoryModel() : Parcelable {

    /**
     * updatedAt is a nullable Int, so Gson leaves it null when the key is absent. A JSON number
     * outside Int range makes Gson fail rather than truncate.
     */
    @Expose
    @SerializedName("updatedAt")
    var updatedAt: Int? = null

    @Expose
    @SerializedName("updatedBy")
    var updatedBy: UsersModel? = null

    @Expose
    @SerializedName("key")
    var key: String? = null

    @Expose
    @SerializedName("oldVal")
    var oldVal: String? = null

    @Expose
    @SerializedName("newVal")
    var newVal: String? = null

    @Expose
    @SerializedName("updateGroup")
    var updateGroup: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // updatedAt is boxed with a type tag so a null time stays null, and updatedBy follows as a
        // nested Parcelable.
        parcel.writeValue(updatedAt)
        parcel.writeParcelable(updatedBy, flags)
        parcel.writeString(key)
        parcel.writeString(oldVal)
        parcel.writeString(newVal)
        parcel.writeString(updateGroup)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        updatedAt = parcel.readValue(Int::class.java.classLoader) as? Int
        // UsersModel's loader lets the Parcel find that class's CREATOR, and a null author comes
        // back as null.
        updatedBy = parcel.readParcelable(UsersModel::class.java.classLoader)
        key = parcel.readString()
        oldVal = parcel.readString()
        newVal = parcel.readString()
        updateGroup = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<CouponUpdateHistoryModel> {
        override fun createFromParcel(parcel: Parcel): CouponUpdateHistoryModel {
            return CouponUpdateHistoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponUpdateHistoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
