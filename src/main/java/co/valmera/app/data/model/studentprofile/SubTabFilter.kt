/*
 * A filter option with an id, a display name and a key, parsed by Gson and passed through Parcels.
 * The id is -1 when the JSON does not supply it.
 */
package co.valmera.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubTabFilter() : Parcelable {


    @SerializedName("id")
    @Expose
    var id = -1

    @SerializedName("name")
    @Expose
    var name: String?=null


    @SerializedName("key")
    @Expose
    var key: String?=null


    /**
     * The read order must mirror writeToParcel: one int, then two strings.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        key = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<SubTabFilter> {
        override fun createFromParcel(parcel: Parcel): SubTabFilter {
            return SubTabFilter(parcel)
        }

        override fun newArray(size: Int): Array<SubTabFilter?> {
            return arrayOfNulls(size)
        }
    }
}
