/*
 * Carries a name and email pair, filled by Gson from the "name" and "email" keys, that can be
 * passed through a Parcel.
 */
package co.valmera.app.data.model.editProfile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserEmailData(
    @SerializedName("name")
    var name: String? = null,

    @SerializedName("email")
    var email: String? = null


) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
    }

    companion object CREATOR: Parcelable.Creator<UserEmailData> {
        override fun createFromParcel(parcel: Parcel): UserEmailData {
            // Kotlin evaluates arguments left to right, so the first string read becomes name and
            // the second becomes email, matching the write order; a null string written comes back
            // as null.
            return UserEmailData(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<out UserEmailData?> {
            return arrayOfNulls(size)
        }

    }
}
