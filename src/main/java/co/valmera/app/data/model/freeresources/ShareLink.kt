/*
 * Holds the share text, name, app name and deeplink used to share content; it is filled from JSON
 * and passed in a Parcel. Writes and reads follow one fixed order: shareText, name, deeplink,
 * appName. The first three are var, so callers may change them after parsing.
 */
package co.valmera.app.data.model.freeresources

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

data class ShareLink(
        @SerializedName("shareText")
        var shareText: String? = null,

        @SerializedName("name")
        var name: String? = null,

        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null,

        @SerializedName("appName")
        val appName: String? = null

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ShareLink> {
        override fun createFromParcel(parcel: Parcel): ShareLink {
            return ShareLink(parcel)
        }

        override fun newArray(size: Int): Array<ShareLink?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
            parcel.readParcelable(ShareLink::class.java.classLoader),
            parcel.readString() ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shareText)
        dest.writeString(name)
        dest.writeParcelable(deeplink, flags)
        dest.writeString(appName)
    }

    override fun describeContents(): Int {
        return 0
    }
}
