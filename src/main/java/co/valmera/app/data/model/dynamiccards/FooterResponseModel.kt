/*
 * Models footer content from JSON: two optional epoch numbers, texts, an icon and a nested
 * deeplink. The epochs are nullable Longs, so the Parcel path uses writeValue and readValue, which
 * store a type tag and can carry null. The strings and the deeplink use the usual typed calls.
 * Both methods must keep the same field order.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FooterResponseModel() : Parcelable {

        @Expose
        @SerializedName("epoch1")
        var epoch1: Long? = null

        @Expose
        @SerializedName("epoch2")
        var epoch2: Long? = null

        @Expose
        @SerializedName("text1")
        var text1: String? = ""

        @Expose
        @SerializedName("icon")
        var icon: String? = null

        @Expose
        @SerializedName("heading")
        var heading: String? = null

        @Expose
        @SerializedName("txt")
        var txt: String? = null

        @Expose
        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null

        /**
         * The read order is epoch1, epoch2, icon, heading, txt, text1, then deeplink. It must match writeToParcel
         * position for position.
         */
        constructor(parcel: Parcel) : this() {
                // readValue returns the boxed value or null, and as? Long turns a null entry into
                // a null epoch1. For example, a written null stays null and a written 42 comes
                // back as 42L.
                epoch1 = parcel.readValue(Long::class.java.classLoader) as? Long
                epoch2 = parcel.readValue(Long::class.java.classLoader) as? Long
                icon = parcel.readString()
                heading = parcel.readString()
                txt = parcel.readString()
                text1 = parcel.readString()
                deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(epoch1)
                parcel.writeValue(epoch2)
                parcel.writeString(icon)
                parcel.writeString(heading)
                parcel.writeString(txt)
                parcel.writeString(text1)
                parcel.writeParcelable(deeplink, flags)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<FooterResponseModel> {
                override fun createFromParcel(parcel: Parcel): FooterResponseModel {
                        return FooterResponseModel(parcel)
                }

                override fun newArray(size: Int): Array<FooterResponseModel?> {
                        return arrayOfNulls(size)
                }
        }
}
