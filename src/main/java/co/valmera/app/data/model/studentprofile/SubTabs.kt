/*
 * A sub-tab with an id, two names and a list of SubTabFilter entries, built by Gson or restored
 * from a Parcel. The nested filters are written with writeTypedList and read back with
 * createTypedArrayList using SubTabFilter's creator. Each filter therefore goes through
 * SubTabFilter's own parcel code, so changing that code changes this class's parcel layout too.
 */
package co.valmera.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubTabs() : Parcelable {
    @SerializedName("id")
    @Expose
    var id = -1

    @SerializedName("filters")
    @Expose
    var filters:ArrayList<SubTabFilter>? = ArrayList()

    @SerializedName("name")
    @Expose
    var name:String?=null

    @SerializedName("nameToShow")
    @Expose
    var nameToShow:String?=null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        nameToShow = parcel.readString()
        filters = parcel.createTypedArrayList(SubTabFilter.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(nameToShow)
        parcel.writeTypedList(filters)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<SubTabs> {
        override fun createFromParcel(parcel: Parcel): SubTabs {
            return SubTabs(parcel)
        }

        override fun newArray(size: Int): Array<SubTabs?> {
            return arrayOfNulls(size)
        }
    }


}
