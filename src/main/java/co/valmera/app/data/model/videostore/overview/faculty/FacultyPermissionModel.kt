/*
 * Carries two string lists and three text fields that Gson fills from JSON, and makes them
 * parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a change to one must be mirrored in the other.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacultyPermissionModel() : Parcelable {
    
    @Expose
    @SerializedName("doList")
    var doList: List<String>? = null

    
    @Expose
    @SerializedName("dontList")
    var dontList: List<String>? = null

    
    @Expose
    @SerializedName("line1")
    var line1: String? = null

    
    @Expose
    @SerializedName("line2")
    var line2: String? = null

    
    @Expose
    @SerializedName("text")
    var text: String? = null

    constructor(parcel: Parcel) : this() {
        // createStringArrayList returns null when writeStringList was given a null list, so an
        // absent list comes back as null, not as an empty list.
        doList = parcel.createStringArrayList()
        dontList = parcel.createStringArrayList()
        line1 = parcel.readString()
        line2 = parcel.readString()
        text = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(doList)
        parcel.writeStringList(dontList)
        parcel.writeString(line1)
        parcel.writeString(line2)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacultyPermissionModel> {
        override fun createFromParcel(parcel: Parcel): FacultyPermissionModel {
            return FacultyPermissionModel(parcel)
        }

        override fun newArray(size: Int): Array<FacultyPermissionModel?> {
            return arrayOfNulls(size)
        }
    }
}
