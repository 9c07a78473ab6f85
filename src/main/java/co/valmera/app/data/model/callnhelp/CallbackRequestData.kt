/*
 * Holds the icon, heading and subheading of a callback request reply. Gson fills it from JSON, and
 * it is passed between Android components as a Parcelable with hand-written Parcel code.
 */
package co.valmera.app.data.model.callnhelp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CallbackRequestData(
    @SerializedName("messageIcon") val messageIcon: String?,
    @SerializedName("headingText") val headingText: String?,
    @SerializedName("subHeadingText")val subHeadingText: String?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the three strings in a fixed order, and createFromParcel reads them back in that same
     * order. Changing one without the other would swap the texts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageIcon)
        parcel.writeString(headingText)
        parcel.writeString(subHeadingText)
    }

    companion object CREATOR : Parcelable.Creator<CallbackRequestData> {
        override fun createFromParcel(parcel: Parcel): CallbackRequestData {
            // A null string written to the Parcel is read back as null, so the nullable fields
            // survive the round trip.
            return CallbackRequestData(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CallbackRequestData?> {
            return arrayOfNulls(size)
        }
    }
}
