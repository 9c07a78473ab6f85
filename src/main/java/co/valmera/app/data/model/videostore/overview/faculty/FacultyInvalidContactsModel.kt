/*
 * Holds one contact record that Gson fills from JSON by serialized name, and can be written to and
 * rebuilt from an Android Parcel. Every field is nullable, so keys missing from the JSON stay
 * null. A Parcel carries no field names, so the parcel constructor and writeToParcel must handle
 * the seven fields in the same order, and any change to the fields must touch both.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacultyInvalidContactsModel() : Parcelable {
    @Expose
    @SerializedName("userId")
    var userId: Int? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("signedUp")
    var signedUp: Int? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("tutorId")
    var tutorId: Int? = null

    @Expose
    @SerializedName("occoId")
    var occoId: Int? = null

    @Expose
    @SerializedName("ocodmId")
    var ocodmId: Int? = null

    /**
     * Rebuilds the object from a parcel written by writeToParcel. readValue returns null for a
     * written null, and the as? cast also gives null if the slot holds something other than an
     * Int.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readValue(Int::class.java.classLoader) as? Int
        type = parcel.readString()
        signedUp = parcel.readValue(Int::class.java.classLoader) as? Int
        mobile = parcel.readString()
        tutorId = parcel.readValue(Int::class.java.classLoader) as? Int
        occoId = parcel.readValue(Int::class.java.classLoader) as? Int
        ocodmId = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the Int? fields because it records a type tag and so can carry
        // null, which writeInt cannot.
        parcel.writeValue(userId)
        parcel.writeString(type)
        parcel.writeValue(signedUp)
        parcel.writeString(mobile)
        parcel.writeValue(tutorId)
        parcel.writeValue(occoId)
        parcel.writeValue(ocodmId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacultyInvalidContactsModel> {
        override fun createFromParcel(parcel: Parcel): FacultyInvalidContactsModel {
            return FacultyInvalidContactsModel(parcel)
        }

        override fun newArray(size: Int): Array<FacultyInvalidContactsModel?> {
            return arrayOfNulls(size)
        }
    }
}
