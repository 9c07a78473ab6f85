/*
 * Describes a small badge: text, colors, an icon, an optional deeplink, a value string, a
 * strike-through flag and an epoch number. It is parsed by Gson and reused as the status, emblem
 * and likeEmblem slots of CourseListingItemModel. writeToParcel writes the four strings first,
 * then the int and the long, then the nested deeplink and finally value. The Parcel constructor
 * reads them back in that order.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EmblemModel() : Parcelable {

        @Expose
        @SerializedName("value")
        var value: String? = null

        @Expose
        @SerializedName("epoch1")
        var epoch1: Long = -1L

        @Expose
        @SerializedName("isTextStrike")
        var isTextStrike: Int = -1

        @Expose
        @SerializedName("text")
        var text: String? = null

        @Expose
        @SerializedName("color")
        var color: String? = null

        @Expose
        @SerializedName("bgColor")
        var bgColor: String? = null

        @Expose
        @SerializedName("icon")
        var icon: String? = null

        @Expose
        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null

        /**
         * The read order is text, color, bgColor, icon, then an int, a long, the deeplink and the
         * value. It must match writeToParcel one-to-one.
         */
        constructor(parcel: Parcel) : this() {
                text = parcel.readString()
                color = parcel.readString()
                bgColor = parcel.readString()
                icon = parcel.readString()
                isTextStrike = parcel.readInt()
                epoch1 = parcel.readLong()
                deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
                value = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(text)
                parcel.writeString(color)
                parcel.writeString(bgColor)
                parcel.writeString(icon)
                parcel.writeInt(isTextStrike)
                parcel.writeLong(epoch1)
                parcel.writeParcelable(deeplink, flags)
                // value is written last, after the nested deeplink, so it must also be the last
                // field read.
                parcel.writeString(value)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<EmblemModel> {
                override fun createFromParcel(parcel: Parcel): EmblemModel {
                        return EmblemModel(parcel)
                }

                override fun newArray(size: Int): Array<EmblemModel?> {
                        return arrayOfNulls(size)
                }
        }
}
