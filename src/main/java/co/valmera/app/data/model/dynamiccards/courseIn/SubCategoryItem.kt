/*
 * Describes one card entry with text, color, a DeeplinkModel and a nullable selection flag. Gson
 * fills it, and it is parcelled as text, color, deeplink, then the flag, with the private
 * constructor reading that same sequence.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.SerializedName

data class SubCategoryItem(
    @SerializedName(value = "text")
    var text: String? = null,
    @SerializedName(value = "color")
    val color: String? = null,
    @SerializedName(value = "deeplink")
    var deeplink: DeeplinkModel? = null,
    @SerializedName(value = "isSelected")
    val isSelected: Boolean? = false
): Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(SubCategoryItem::class.java.classLoader),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(color)
        parcel.writeParcelable(deeplink, flags)
        // Presence flag, then the value when present
        if (isSelected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSelected == true) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubCategoryItem> {
        override fun createFromParcel(parcel: Parcel): SubCategoryItem {
            return SubCategoryItem(parcel)
        }

        override fun newArray(size: Int): Array<SubCategoryItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SubCategoryItem> = Creator()
    }
}
