/*
 * Carries price display data parsed by Gson: a heading, an icon, the current price, a
 * struck-through price, percentage text and a text color. Instances cross component boundaries as
 * Parcelables. writeToParcel writes strings in one fixed order and the Parcel constructor reads
 * them back in that same order, so the two lists must change together.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContentPriceModel() : Parcelable {
        @Expose
        @SerializedName("priceTextColor")
        var priceTextColor: String? = null

        @Expose
        @SerializedName("icon")
        var icon: String? = null

        @Expose
        @SerializedName("heading")
        var heading: String? = null

        @Expose
        @SerializedName("priceText")
        var priceText: String? = null

        @Expose
        @SerializedName("strikeThroughPriceText")
        var strikeThroughPriceText: String? = null

        @Expose
        @SerializedName("percentageText")
        var percentageText: String? = null

        constructor(parcel: Parcel) : this() {
                // The read order icon, heading, priceText, strikeThroughPriceText, percentageText
                // mirrors writeToParcel. Every entry is a string, so swapping two reads silently
                // swaps their values instead of failing.
                icon = parcel.readString()
                heading = parcel.readString()
                priceText = parcel.readString()
                strikeThroughPriceText = parcel.readString()
                percentageText = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(icon)
                parcel.writeString(heading)
                parcel.writeString(priceText)
                parcel.writeString(strikeThroughPriceText)
                parcel.writeString(percentageText)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ContentPriceModel> {
                override fun createFromParcel(parcel: Parcel): ContentPriceModel {
                        return ContentPriceModel(parcel)
                }

                /**
                 * Returns an all-null array of the requested size for the Parcelable framework to
                 * fill.
                 */
                override fun newArray(size: Int): Array<ContentPriceModel?> {
                        return arrayOfNulls(size)
                }
        }
}
