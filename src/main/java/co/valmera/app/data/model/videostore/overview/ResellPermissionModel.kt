/*
 * Carries a resell permission record that Gson fills from JSON and that can be passed between
 * Android components as a Parcelable. The parcel constructor must read the fields in the order
 * writeToParcel writes them: status, description, label, key.
 */
package co.valmera.app.data.model.videostore.overview

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ResellPermissionModel() : Parcelable {

    @SerializedName("status")
    var status: Int = -1

    @SerializedName("key")
    var key: String? = ""

    @SerializedName("description")
    var description: String? = null

    @SerializedName("label")
    var label: String? = null

    /**
     * Reads in write order; if either side is reordered, one string lands in the wrong field, for
     * example the description in label.
     */
    constructor(parcel: Parcel) : this() {
        status = parcel.readInt()
        description = parcel.readString()
        label = parcel.readString()
        key = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status)
        parcel.writeString(description)
        parcel.writeString(label)
        parcel.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResellPermissionModel> {
        override fun createFromParcel(parcel: Parcel): ResellPermissionModel {
            return ResellPermissionModel(parcel)
        }

        override fun newArray(size: Int): Array<ResellPermissionModel?> {
            return arrayOfNulls(size)
        }
    }
}
