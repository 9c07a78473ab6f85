/*
 * Holds six nullable strings describing a user, which Gson fills from the annotated JSON keys, and
 * carries them across components as a Parcelable. The constructor and writeToParcel walk the
 * fields in one fixed order. Every field is a string, so each one is written and read with the
 * same pair of calls.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponCreatedByModel() : Parcelable {
    @Expose
    @SerializedName("usename")
    var username: String? = null

    @Expose
    @SerializedName("id")
    var userId: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    constructor(parcel: Parcel) : this() {
        // Fields are read back in the order they were written: username, userId, name, email,
        // mobile, imageUrl. A new field must be added at the same position in both methods.
        username = parcel.readString()
        userId = parcel.readString()
        name = parcel.readString()
        email = parcel.readString()
        mobile = parcel.readString()
        imageUrl = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(username)
        dest.writeString(userId)
        dest.writeString(name)
        dest.writeString(email)
        dest.writeString(mobile)
        dest.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponCreatedByModel> {
        override fun createFromParcel(parcel: Parcel): CouponCreatedByModel {
            return CouponCreatedByModel(parcel)
        }
        override fun newArray(size: Int): Array<CouponCreatedByModel?> {
            return arrayOfNulls(size)
        }
    }
}
