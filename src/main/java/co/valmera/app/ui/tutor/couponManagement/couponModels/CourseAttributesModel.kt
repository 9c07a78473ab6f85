/*
 * Gives a course's id, name and price, read by Gson from the "id", "name" and "price" keys. They
 * go through a Parcel as an int, a string and a float, in that order on both sides.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseAttributesModel() : Parcelable {
    /**
     * The class has a no-argument constructor, so Gson starts from these defaults. A reply with no
     * "id" leaves -1, and one with no "price" leaves 0.0.
     */
    @Expose
    @SerializedName("id")
    var id: Int = -1

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("price")
    var price: Float = 0.0f

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id and price are primitives, so writeInt and writeFloat write them with no null marker
        // and the reader has no null case for them.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeFloat(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        price = parcel.readFloat()
    }

    companion object CREATOR : Parcelable.Creator<CourseAttributesModel> {
        override fun createFromParcel(parcel: Parcel): CourseAttributesModel {
            return CourseAttributesModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseAttributesModel?> {
            return arrayOfNulls(size)
        }
    }
}
