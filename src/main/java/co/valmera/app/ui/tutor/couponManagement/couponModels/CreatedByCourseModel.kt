/*
 * Holds a creator name for CoursesModel.createdBy. Gson reads it from "name", and the Parcel form
 * writes and reads that one string in the same single slot.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CreatedByCourseModel() : Parcelable {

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

    /**
     * newArray returns a null-filled array, and createFromParcel rebuilds each item through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CreatedByCourseModel> {

        override fun createFromParcel(parcel: Parcel): CreatedByCourseModel {
            return CreatedByCourseModel(parcel)
        }

        override fun newArray(size: Int): Array<CreatedByCourseModel?> {
            return arrayOfNulls(size)
        }
    }

}
