/*
 * Describes one emblem, with an icon, a title and three colours, all optional strings, parsed from
 * JSON by Gson. It is parcelled as five strings in declaration order, and the Parcel constructor
 * and writeToParcel must keep that order identical.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EmblemData(
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("textColor")
    val textColor: String?,
    @SerializedName("bgColor")
    val bgColor: String?,
    @SerializedName("borderColor")
    val borderColor: String?
) : Parcelable {

    /**
     * Null strings survive the round trip, since Parcel's writeString and readString both handle
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(title)
        parcel.writeString(textColor)
        parcel.writeString(bgColor)
        parcel.writeString(borderColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * AppSharingData calls createFromParcel directly for cta1 to cta3 after reading its own
     * presence flag, so no flag is written here.
     */
    companion object CREATOR : Parcelable.Creator<EmblemData> {
        override fun createFromParcel(parcel: Parcel): EmblemData {
            return EmblemData(parcel)
        }

        override fun newArray(size: Int): Array<EmblemData?> {
            return arrayOfNulls(size)
        }
    }
}
