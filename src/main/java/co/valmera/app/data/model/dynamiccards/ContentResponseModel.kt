/*
 * Models a content card from JSON: an image, a type, a progress value, an icon, headings and a
 * nested deeplink, all parsed by Gson and passed on as a Parcelable. writeToParcel emits the six
 * strings and int first and then the deeplink as a nested Parcelable. The Parcel constructor
 * consumes them in the same sequence, and CREATOR connects that constructor to the Android
 * Parcelable machinery.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class ContentResponseModel() : Parcelable {
        @Expose
        @SerializedName("imageUrl")
        var imageUrl: String? = null
        @Expose
        @SerializedName("progress")
        var progress: Int = AppConstants.YesNo.NO.value
        @Expose
        @SerializedName("type")
        var type: String? = null
        @Expose
        @SerializedName("icon")
        var icon: String? = null
        @Expose
        @SerializedName("heading")
        var heading: String? = null
        @Expose
        @SerializedName("subHeading")
        var subHeading: String? = null
        @Expose
        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null

        /**
         * The reads follow the write order imageUrl, type, progress, icon, heading, subHeading, deeplink.
         * Putting readInt at any other position shifts every later field.
         */
        constructor(parcel: Parcel) : this() {
                imageUrl = parcel.readString()
                type = parcel.readString()
                progress = parcel.readInt()
                icon = parcel.readString()
                heading = parcel.readString()
                subHeading = parcel.readString()
                // Passing DeeplinkModel's class loader lets readParcelable find its CREATOR. A
                // null deeplink written by writeParcelable reads back as null.
                deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(imageUrl)
                parcel.writeString(type)
                parcel.writeInt(progress)
                parcel.writeString(icon)
                parcel.writeString(heading)
                parcel.writeString(subHeading)
                // Writes DeeplinkModel's class name and contents, or a null marker, as the last
                // entry in the stream.
                parcel.writeParcelable(deeplink, flags)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ContentResponseModel> {
                override fun createFromParcel(parcel: Parcel): ContentResponseModel {
                        return ContentResponseModel(parcel)
                }

                override fun newArray(size: Int): Array<ContentResponseModel?> {
                        return arrayOfNulls(size)
                }
        }
}
