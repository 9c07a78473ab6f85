/*
 * Wraps the upcoming-list response. Gson maps the data key to an UpcomingDataModel and maps the
 * message and status keys to strings. It is parcelable, with the data model nested inside its own
 * parcel.
 */
package co.valmera.app.data.model.videostore.overview.live

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpcomingListResponseModel() : Parcelable {
    
    @Expose
    @SerializedName("data")
    var upcomingDataModel: UpcomingDataModel? = null

    
    @Expose
    @SerializedName("message")
    var message: String? = null

    
    @Expose
    @SerializedName("status")
    var status: String? = null

    constructor(parcel: Parcel) : this() {
        // readParcelable needs a class loader that can find UpcomingDataModel. writeParcelable
        // stores the class name ahead of the fields, so a null data model is written and read back
        // as null.
        upcomingDataModel = parcel.readParcelable(UpcomingDataModel::class.java.classLoader)
        message = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(upcomingDataModel, flags)
        parcel.writeString(message)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpcomingListResponseModel> {
        override fun createFromParcel(parcel: Parcel): UpcomingListResponseModel {
            return UpcomingListResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<UpcomingListResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
