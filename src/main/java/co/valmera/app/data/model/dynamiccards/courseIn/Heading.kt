/*
 * Holds a heading's text and color strings and parcels them as two strings in declaration order.
 * The Parcel constructor reads them back in that same order.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Heading(
    @SerializedName(value = "text")
    val text: String? = null,
    @SerializedName(value = "color")
    val color : String? = null
) : Parcelable {
    /**
     * readString and writeString handle null themselves, so either field can be null without an
     * extra flag. Swapping the two reads would exchange text and color.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Heading> {
        override fun createFromParcel(parcel: Parcel): Heading {
            return Heading(parcel)
        }

        override fun newArray(size: Int): Array<Heading?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Heading> = Creator()
    }

}
