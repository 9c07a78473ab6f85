/*
 * Two header text lines, filled by Gson from JSON and made Parcelable so they can be passed in
 * Android bundles.
 */
package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Header(
    @SerializedName("text1")
    val text1: String?,
    @SerializedName("text2")
    val text2: String?
) : Parcelable {
    /**
     * Reads text1 and then text2, the same order writeToParcel uses; swapping either order would
     * exchange the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text1)
        parcel.writeString(text2)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Header> {
        override fun createFromParcel(parcel: Parcel): Header {
            return Header(parcel)
        }

        override fun newArray(size: Int): Array<Header?> {
            return arrayOfNulls(size)
        }
    }
}
