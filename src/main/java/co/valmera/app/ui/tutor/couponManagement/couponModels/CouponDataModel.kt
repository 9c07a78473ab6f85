/*
 * Holds a coupon's settings as Gson parses them: a name and type, a minimum cart value, course and
 * user counts, and the UsersModel and CoursesModel lists. It is Parcelable, and the nested lists
 * are written through their own CREATORs, so the whole object graph can be passed between
 * components.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponDataModel() : Parcelable {
    @Expose
    @SerializedName("minimumCartValueAllowed")
    var minimumCartValue: Float? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("couponType")
    var couponType: String? = null

    @Expose
    @SerializedName("courseCount")
    var courseCount: Int? = null

    @Expose
    @SerializedName("userCount")
    var userCount: Int? = null

    @Expose
    @SerializedName("users")
    var users: ArrayList<UsersModel>? = null

    @Expose
    @SerializedName("courses")
    var courses: ArrayList<CoursesModel>? = null

    // minimumCartValue is carried through the parcel after the lists
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        couponType = parcel.readString()
        // readValue returns null for a written null, and as? Int also maps any unexpected type to
        // null rather than throwing.
        courseCount = parcel.readValue(Int::class.java.classLoader) as? Int
        userCount = parcel.readValue(Int::class.java.classLoader) as? Int
        // createTypedArrayList returns null when writeTypedList was given null, so an absent users
        // list stays null.
        users = parcel.createTypedArrayList(UsersModel.CREATOR)
        courses = parcel.createTypedArrayList(CoursesModel.CREATOR)
        minimumCartValue = parcel.readValue(Float::class.java.classLoader) as? Float
    }

    /**
     * The write order here defines the parcel layout the constructor reads: name, type, the two
     * counts, users, courses, then the minimum cart value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(couponType)
        dest.writeValue(courseCount)
        dest.writeValue(userCount)
        dest.writeTypedList(users)
        dest.writeTypedList(courses)
        dest.writeValue(minimumCartValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponDataModel> {
        override fun createFromParcel(parcel: Parcel): CouponDataModel {
            return CouponDataModel(parcel)
        }
        override fun newArray(size: Int): Array<CouponDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
