/*
 * Holds the name of a course's creator, filled by Gson from the "name" key and copied through a
 * Parcel as one nullable string.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CoursesCreatedByModel() : Parcelable {
    @SerializedName("name")
    var name: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<CoursesCreatedByModel> {
        override fun createFromParcel(parcel: Parcel): CoursesCreatedByModel {
            return CoursesCreatedByModel(parcel)
        }

        override fun newArray(size: Int): Array<CoursesCreatedByModel?> {
            return arrayOfNulls(size)
        }
    }
}
