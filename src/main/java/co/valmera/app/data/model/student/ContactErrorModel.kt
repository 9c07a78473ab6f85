package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A contact that could not be added, with the reason (the server's error text); the tutor may
 * correct its name, number or email and send it again.
 */
class ContactErrorModel() : Parcelable {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("mobile")
    var mobile: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("error")
    var error: String? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        mobile = parcel.readString()
        email = parcel.readString()
        error = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(mobile)
        dest.writeString(email)
        dest.writeString(error)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ContactErrorModel> {
        override fun createFromParcel(parcel: Parcel) = ContactErrorModel(parcel)
        override fun newArray(size: Int): Array<ContactErrorModel?> = arrayOfNulls(size)
    }
}
