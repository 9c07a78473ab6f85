/*
 * Wraps the faculty data of a server reply together with its message and status strings; Gson
 * parses it and it can pass through a Parcel. Both the write side and the read side use the order
 * data, message, status. writeParcelable hands the data object to its own writeToParcel.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllFacultiesResponseModel() : Parcelable {
    @Expose
    @SerializedName("data")
    var allFacultiesModel: AllFacultiesModel? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads the class name written ahead of the data and returns null when writeParcelable was
        // given null.
        allFacultiesModel = parcel.readParcelable(AllFacultiesModel::class.java.classLoader)
        message = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(allFacultiesModel, flags)
        parcel.writeString(message)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AllFacultiesResponseModel> {
        override fun createFromParcel(parcel: Parcel): AllFacultiesResponseModel {
            return AllFacultiesResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<AllFacultiesResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
