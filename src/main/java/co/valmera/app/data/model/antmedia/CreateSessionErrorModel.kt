/*
 * Carries popup texts plus a show flag and implements Parcelable by hand: writeToParcel writes
 * three strings then the flag, and CREATOR reads them back in that order.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable

data class CreateSessionErrorModel(
    val headingText: String?,
    val alertString: String?,
    val buttonText: String?,
    val showPopup: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(headingText)
        parcel.writeString(alertString)
        parcel.writeString(buttonText)
        // The flag is stored as 1 or 0, and reading treats any non-zero int as true.
        parcel.writeInt(if (showPopup) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateSessionErrorModel> {
        override fun createFromParcel(parcel: Parcel): CreateSessionErrorModel {
            // Reads must follow the write order exactly, or the values land in the wrong fields.
            return CreateSessionErrorModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CreateSessionErrorModel?> {
            return arrayOfNulls(size)
        }
    }
}
