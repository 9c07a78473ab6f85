/*
 * Wraps a list of UpcomingLiveModel items with a total count, filled by Gson from the list and
 * totalCount keys. It is parcelable, and each list element is parceled through its own
 * writeToParcel and CREATOR.
 */
package co.valmera.app.data.model.videostore.overview.live

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpcomingDataModel() : Parcelable {
    
    @Expose
    @SerializedName("list")
    var upcomingLiveModelList: ArrayList<UpcomingLiveModel>? = null

    
    @Expose
    @SerializedName("totalCount")
    var totalCount: Int? = null

    constructor(parcel: Parcel) : this() {
        // Passing the UpcomingLiveModel companion supplies the creator that rebuilds each element.
        // A list that was written as null comes back as null.
        upcomingLiveModelList = parcel.createTypedArrayList(UpcomingLiveModel)
        totalCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(upcomingLiveModelList)
        parcel.writeValue(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpcomingDataModel> {
        override fun createFromParcel(parcel: Parcel): UpcomingDataModel {
            return UpcomingDataModel(parcel)
        }

        override fun newArray(size: Int): Array<UpcomingDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
