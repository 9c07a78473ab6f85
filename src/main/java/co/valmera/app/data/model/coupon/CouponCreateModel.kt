/*
 * Holds the fields for creating a coupon and passes them between Android components as a
 * Parcelable. The parcel constructor rebuilds an instance by reading values in the exact order
 * writeToParcel writes them, and CREATOR hands that constructor to the platform. Nullable numbers
 * and flags travel through writeValue and readValue so that null survives the trip, while the two
 * JSON filter arrays travel as JSON text that Gson parses back.
 */
package co.valmera.app.data.model.coupon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonArray

class CouponCreateModel() : Parcelable {

    var discountType : String? = null
    var amount : Float? = null
    var maxAmount : Float? = null
    var startDateTime : String? = null
    var endDateTime : String? = null
    var minimumCartValueAllowed: Float = 0f
    var name : String? = null
    var code : String? = null
    var couponType : String? = null
    var isApplicableToAllCourses : Boolean? = null
    var isApplicableToAllStudents : Boolean? = null
    var appliedFiltersCourses : JsonArray? = null
    var appliedFiltersUsers : JsonArray? = null
    var totalLimit : Int? = null
    var userLimit : Int? = null
    var isVisible : Boolean? = null
    var creditMode : String? = null
    var courses : Array<String>? = null
    var users : Array<String>? = null
    var isActive : Boolean? = null

    /**
     * A parcel carries no field names, so changing the order or set of fields here without the
     * same change in writeToParcel shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        discountType = parcel.readString()
        // The safe cast yields null when a null was written.
        amount = parcel.readValue(Float::class.java.classLoader) as? Float
        maxAmount = parcel.readValue(Float::class.java.classLoader) as? Float
        startDateTime = parcel.readString()
        endDateTime = parcel.readString()
        // This field is non-null, so the plain readFloat and writeFloat pair is used.
        minimumCartValueAllowed = parcel.readFloat()
        name = parcel.readString()
        code = parcel.readString()
        couponType = parcel.readString()
        isApplicableToAllCourses = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isApplicableToAllStudents = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        totalLimit = parcel.readValue(Int::class.java.classLoader) as? Int
        userLimit = parcel.readValue(Int::class.java.classLoader) as? Int
        isVisible = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        creditMode = parcel.readString()
        courses = parcel.createStringArray()
        users = parcel.createStringArray()
        isActive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // A null array was written as a null string, so the let block is skipped and the field
        // stays null.
        appliedFiltersCourses = parcel.readString()?.let { Gson().fromJson(it, JsonArray::class.java) }
        appliedFiltersUsers = parcel.readString()?.let { Gson().fromJson(it, JsonArray::class.java) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(discountType)
        parcel.writeValue(amount)
        parcel.writeValue(maxAmount)
        parcel.writeString(startDateTime)
        parcel.writeString(endDateTime)
        parcel.writeFloat(minimumCartValueAllowed)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(couponType)
        parcel.writeValue(isApplicableToAllCourses)
        parcel.writeValue(isApplicableToAllStudents)
        parcel.writeValue(totalLimit)
        parcel.writeValue(userLimit)
        parcel.writeValue(isVisible)
        parcel.writeString(creditMode)
        // createStringArray reads these back and returns null for a null array.
        parcel.writeStringArray(courses)
        parcel.writeStringArray(users)
        parcel.writeValue(isActive)
        // The JsonArray is stored as its JSON text, such as the string [1,2] for a two-number
        // array.
        parcel.writeString(appliedFiltersCourses?.toString())
        parcel.writeString(appliedFiltersUsers?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponCreateModel> {
        override fun createFromParcel(parcel: Parcel): CouponCreateModel {
            return CouponCreateModel(parcel)
        }

        /**
         * Slots start as null.
         */
        override fun newArray(size: Int): Array<CouponCreateModel?> {
            return arrayOfNulls(size)
        }
    }

}
