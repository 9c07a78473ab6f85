/*
 * Carries a footer's text and two colour strings, read from JSON by Gson and passed between
 * Android components as a Parcelable.
 */
package co.valmera.app.data.model.studentprofile.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SectionFooterData(
    @SerializedName("backgroundColor")
    val backgroundColor: String?,

    @SerializedName("textColor")
    val textColor: String?,

    @SerializedName("text")
    val text: String?

) : Parcelable {

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order alone
     * would swap the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(backgroundColor)
        parcel.writeString(textColor)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because it is named CREATOR, Kotlin exposes it as the static CREATOR field that Android
     * looks up to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<SectionFooterData> {
        override fun createFromParcel(parcel: Parcel): SectionFooterData {
            return SectionFooterData(parcel)
        }

        override fun newArray(size: Int): Array<SectionFooterData?> {
            return arrayOfNulls(size)
        }
    }
}
