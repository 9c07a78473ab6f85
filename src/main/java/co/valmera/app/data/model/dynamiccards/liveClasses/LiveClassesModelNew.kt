/*
 * Models a newer live-classes card as Gson reads it from JSON: a heading, a subheading and a list
 * of UpcomingLiveModel entries. It also makes the card Parcelable. The parcel holds heading,
 * subHeading and then the list, in that order on both sides.
 */
package co.valmera.app.data.model.dynamiccards.liveClasses

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.videostore.overview.live.UpcomingLiveModel

import com.google.gson.annotations.SerializedName

class LiveClassesModelNew() : Parcelable {

    @SerializedName("liveClasses")
    var liveClasses: ArrayList<UpcomingLiveModel> ?= ArrayList()

    @SerializedName("heading")
    var heading: String? = null

    @SerializedName("subHeading")
    var subHeading: String? = null

    companion object CREATOR : Parcelable.Creator<LiveClassesModelNew> {
        override fun createFromParcel(parcel: Parcel): LiveClassesModelNew {
            return LiveClassesModelNew(parcel)
        }

        override fun newArray(size: Int): Array<LiveClassesModelNew?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        heading = parcel.readString()
        subHeading = parcel.readString()
        // readList appends into the list the field initializer created, so an empty list comes
        // back empty. A list written as null also reads back as an empty list, not as null.
        liveClasses?.let { parcel.readList(it, UpcomingLiveModel::class.java.classLoader) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeList(liveClasses)
    }

    override fun describeContents(): Int {
        return 0
    }
}
