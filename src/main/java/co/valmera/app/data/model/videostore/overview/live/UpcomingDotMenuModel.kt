/*
 * Holds four nullable Int flags, named for edit, delete, duplicate and share, that Gson fills from
 * JSON and that can be carried through a Parcel. Null survives the round trip because writeValue
 * and readValue tag each value with its type.
 */
package co.valmera.app.data.model.videostore.overview.live

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class UpcomingDotMenuModel() : Parcelable {
    @SerializedName("canEdit")
    var canEdit: Int? = null

    @SerializedName("canDelete")
    var canDelete: Int? = null

    @SerializedName("canDuplicate")
    var canDuplicate: Int? = null

    @SerializedName("canShare")
    var canShare: Int? = null

    constructor(parcel: Parcel) : this() {
        // The reads must follow the write order in writeToParcel exactly. The as? cast leaves a
        // field null when its slot holds null or a value that is not an Int.
        canEdit = parcel.readValue(Int::class.java.classLoader) as? Int
        canDelete = parcel.readValue(Int::class.java.classLoader) as? Int
        canDuplicate = parcel.readValue(Int::class.java.classLoader) as? Int
        canShare = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(canEdit)
        parcel.writeValue(canDelete)
        parcel.writeValue(canDuplicate)
        parcel.writeValue(canShare)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpcomingDotMenuModel> {
        override fun createFromParcel(parcel: Parcel): UpcomingDotMenuModel {
            return UpcomingDotMenuModel(parcel)
        }

        override fun newArray(size: Int): Array<UpcomingDotMenuModel?> {
            return arrayOfNulls(size)
        }
    }
}
