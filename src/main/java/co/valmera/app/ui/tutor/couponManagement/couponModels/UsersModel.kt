/*
 * Holds a user's name, id, mobile number, image URL and country extension, filled by Gson and
 * carried across Android components as a Parcelable. The parcel constructor reads the five strings
 * in the same order that writeToParcel writes them.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UsersModel() : Parcelable {

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("countryExt")
    var countryExt: String? = null

    /**
     * The order here must match writeToParcel field for field. If it did not, values would land in
     * the wrong properties; for example, id would receive the name.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        id = parcel.readString()
        mobile = parcel.readString()
        imageUrl = parcel.readString()
        countryExt = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(mobile)
        parcel.writeString(imageUrl)
        parcel.writeString(countryExt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lookup point the framework uses to rebuild UsersModel objects from parcels.
     */
    companion object CREATOR : Parcelable.Creator<UsersModel> {
        override fun createFromParcel(parcel: Parcel): UsersModel {
            return UsersModel(parcel)
        }

        override fun newArray(size: Int): Array<UsersModel?> {
            return arrayOfNulls(size)
        }
    }
}
