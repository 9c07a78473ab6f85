/*
 * Wraps an invalid-contact data object with the message and status strings of a server reply, as
 * parsed by Gson, and makes the whole reply Parcelable. The fields cross the Parcel in the order
 * data, message, status, and the reading constructor must keep that order.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacultyAddedResponseModel() : Parcelable {

    @Expose
    @SerializedName("data")
    var facultyAddedDataModel: FacultyAddedDataModel? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    constructor(parcel: Parcel) : this() {
        // The FacultyAddedDataModel class loader lets readParcelable resolve the class name that
        // writeParcelable wrote; null data reads back as null.
        facultyAddedDataModel = parcel.readParcelable(FacultyAddedDataModel::class.java.classLoader)
        message = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(facultyAddedDataModel, flags)
        parcel.writeString(message)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacultyAddedResponseModel> {
        override fun createFromParcel(parcel: Parcel): FacultyAddedResponseModel {
            return FacultyAddedResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<FacultyAddedResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
