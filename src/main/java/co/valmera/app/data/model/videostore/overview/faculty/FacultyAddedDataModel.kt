/*
 * Holds a list of invalid-contact entries that Gson fills, and carries it through a Parcel as its
 * only field.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacultyAddedDataModel() : Parcelable {
    @Expose
    @SerializedName("invalidContacts")
    var invalidContactsList: ArrayList<FacultyInvalidContactsModel>? = null

    constructor(parcel: Parcel) : this() {
        // FacultyInvalidContactsModel.CREATOR rebuilds each element, so that type must read back
        // exactly what its own writeToParcel wrote. A null list comes back null, and an empty list
        // comes back empty.
        invalidContactsList = parcel.createTypedArrayList(FacultyInvalidContactsModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(invalidContactsList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacultyAddedDataModel> {
        override fun createFromParcel(parcel: Parcel): FacultyAddedDataModel {
            return FacultyAddedDataModel(parcel)
        }

        override fun newArray(size: Int): Array<FacultyAddedDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
