/*
 * Holds one coupon's name, type, course count and course list, and moves them through a Parcel in
 * one fixed order: name, couponType, courseCount, courses. Parcel entries carry no keys, so the
 * constructor must read in exactly that order.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponSelectedCoursesModel() : Parcelable {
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
    @SerializedName("courses")
    var courses: ArrayList<CoursesModel>? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(couponType)
        // writeValue tags the boxed Int, so a null count is written as a null marker rather than
        // as a number.
        parcel.writeValue(courseCount)
        // A null list is written as length -1, and createTypedArrayList then returns null, so a
        // null list and an empty list stay distinct.
        parcel.writeTypedList(courses)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        couponType = parcel.readString()
        // The tag lets readValue return null for a missing count, and as? Int turns any non-Int
        // result into null instead of throwing.
        courseCount = parcel.readValue(Int::class.java.classLoader) as? Int
        courses = parcel.createTypedArrayList(CoursesModel)
    }

    companion object CREATOR : Parcelable.Creator<CouponSelectedCoursesModel> {
        override fun createFromParcel(parcel: Parcel): CouponSelectedCoursesModel {
            return CouponSelectedCoursesModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponSelectedCoursesModel?> {
            return arrayOfNulls(size)
        }
    }
}
