/*
 * Holds an organisation's identity and contact fields, filled by Gson from the matching JSON keys
 * and handed between Android components as a Parcelable. The parcel constructor and writeToParcel
 * must handle the seven strings in the same order, because a Parcel stores values by position and
 * carries no field names.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrganisationModel(): Parcelable {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("username")
    var username: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("countryExt")
    var countryExt: String? = null

    @Expose
    @SerializedName("code")
    var code: String? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any new field must be
     * added at the same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        username = parcel.readString()
        email = parcel.readString()
        mobile = parcel.readString()
        countryExt = parcel.readString()
        code = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(username)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(countryExt)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when it rebuilds instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<OrganisationModel> {
        override fun createFromParcel(parcel: Parcel): OrganisationModel {
            return OrganisationModel(parcel)
        }

        override fun newArray(size: Int): Array<OrganisationModel?> {
            return arrayOfNulls(size)
        }
    }
}
