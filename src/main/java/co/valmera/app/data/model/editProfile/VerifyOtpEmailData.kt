/*
 * Holds a user's name and email along with token, refreshToken and tokenExpiryTime strings, filled
 * by Gson from the matching keys. When parcelled, the nested user is written inline after a
 * presence flag and is followed by the three strings, and the creator reads them back in that
 * order.
 */
package co.valmera.app.data.model.editProfile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerifyOtpEmailData(
    @SerializedName("user")
    var user: UserEmailData? = null,

    @SerializedName("token")
    var token: String? = null,

    @SerializedName("refreshToken")
    var refreshToken: String? = null,

    @SerializedName("tokenExpiryTime")
    var tokenExpiryTime: String? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0/1 flag marks whether the user is present
        if (user == null) parcel.writeInt(0)
        else parcel.writeInt(1)

        user?.writeToParcel(parcel, flags)
        parcel.writeString(token)
        parcel.writeString(refreshToken)
        parcel.writeString(tokenExpiryTime)
    }

    companion object CREATOR: Parcelable.Creator<VerifyOtpEmailData> {
        override fun createFromParcel(parcel: Parcel): VerifyOtpEmailData {
            // Example: with a user, the reads are 1, name, email, token, refreshToken and
            // tokenExpiryTime; without a user, they are 0 followed by the three strings, so the
            // flag must come before the nested read.
            return VerifyOtpEmailData(
                    if (parcel.readInt()==0) null else UserEmailData.createFromParcel(parcel),
                    parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<out VerifyOtpEmailData?> {
            return arrayOfNulls(size)
        }

    }

}
