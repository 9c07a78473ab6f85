/*
 * Describes one course, with id, name, price, discount, image URL and creator. It is the element
 * type that CouponSelectedCoursesModel reads with createTypedArrayList. The six fields go through
 * a Parcel in declaration order on both sides.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CoursesModel() : Parcelable {

    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("price")
    var price: Float = 0.toFloat()

    @SerializedName("discount")
    var discount: Float = 0.toFloat()

    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @SerializedName("createdBy")
    var createdBy: CreatedByCourseModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is boxed and tagged, so a missing id stays null. price and discount are raw floats
        // that stay at 0 when the JSON lacks them.
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeFloat(price)
        parcel.writeFloat(discount)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(createdBy, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        price = parcel.readFloat()
        discount = parcel.readFloat()
        imageUrl = parcel.readString()
        // createdBy is read with CreatedByCourseModel's loader so its CREATOR can be found, and a
        // null creator comes back as null.
        createdBy = parcel.readParcelable(CreatedByCourseModel::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<CoursesModel> {

        override fun createFromParcel(parcel: Parcel): CoursesModel {
            return CoursesModel(parcel)
        }

        override fun newArray(size: Int): Array<CoursesModel?> {
            return arrayOfNulls(size)
        }
    }

}
