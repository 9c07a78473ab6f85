/*
 * Wraps the integer "exists" field from a JSON response in a Parcelable. A null value is encoded
 * with a presence flag, so the parcel holds either 0, or 1 followed by the value.
 */
package co.valmera.app.data.model.editProfile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerifyEmailData(
    @SerializedName("exists")
    var exists: Int? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0/1 flag marks whether the value is present
        if (exists == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            exists?.let {
                parcel.writeInt(it)
            }
        }
    }

    companion object CREATOR: Parcelable.Creator<VerifyEmailData> {
        override fun createFromParcel(parcel: Parcel): VerifyEmailData {
            // Example: exists = 5 writes 1 then 5, so the first read yields 1 and the second
            // yields 5; exists = null writes only 0, and no second int is read.
            return VerifyEmailData( if (parcel.readInt()==0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<out VerifyEmailData?> {
            return arrayOfNulls(size)
        }

    }

}
