/*
 * Holds four Int flags that Gson parses from JSON and that can be carried through a Parcel. Each
 * flag is nullable, so a key missing from the JSON stays null and is written and read back as
 * null, not as zero.
 */
package co.valmera.app.data.model.videostore.overview.live

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class MetaDataModel() : Parcelable {
    
    @SerializedName("canEdit")
    var canEdit: Int? = null

    
    @SerializedName("canDelete")
    var canDelete: Int? = null

    @SerializedName("canStartNew")
    var canStartNew: Int? = null

    @SerializedName("isExistingSession")
    var isExistingSession: Int? = null

    constructor(parcel: Parcel) : this() {
        // The four readValue calls must keep the order of the writeValue calls in writeToParcel.
        // All four are Ints, so swapping two of them would quietly give one flag the other's
        // value.
        canEdit = parcel.readValue(Int::class.java.classLoader) as? Int
        canDelete = parcel.readValue(Int::class.java.classLoader) as? Int
        canStartNew = parcel.readValue(Int::class.java.classLoader) as? Int
        isExistingSession = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(canEdit)
        parcel.writeValue(canDelete)
        parcel.writeValue(canStartNew)
        parcel.writeValue(isExistingSession)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MetaDataModel> {
        override fun createFromParcel(parcel: Parcel): MetaDataModel {
            return MetaDataModel(parcel)
        }

        override fun newArray(size: Int): Array<MetaDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
