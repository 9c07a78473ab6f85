/*
 * Describes a live class card with a type, icon, image, progress, heading, a deeplink and up to
 * four emblem labels, filled by Gson and parceled for transfer. The parcel layout has its own
 * order: strings first, then the four emblems, then the deeplink, which differs from the order the
 * fields are declared in. The constructor and writeToParcel must list the same fields in the same
 * sequence.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.course.Label
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveClassResponse() : Parcelable {

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("icon")
    var icon: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("progress")
    var progress: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    @Expose
    @SerializedName("emblem1")
    var emblem1: Label? = null

    @Expose
    @SerializedName("emblem2")
    var emblem2: Label? = null

    @Expose
    @SerializedName("emblem3")
    var emblem3: Label? = null

    @Expose
    @SerializedName("emblem4")
    var emblem4: Label? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        icon = parcel.readString()
        imageUrl = parcel.readString()
        progress = parcel.readString()
        heading = parcel.readString()
        // Emblems are read before deeplink even though deeplink is declared first, mirroring
        // writeToParcel; an absent emblem comes back as null because writeParcelable marks nulls.
        emblem1 = parcel.readParcelable(Label::class.java.classLoader)
        emblem2 = parcel.readParcelable(Label::class.java.classLoader)
        emblem3 = parcel.readParcelable(Label::class.java.classLoader)
        emblem4 = parcel.readParcelable(Label::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(icon)
        parcel.writeString(imageUrl)
        parcel.writeString(progress)
        parcel.writeString(heading)
        parcel.writeParcelable(emblem1, flags)
        parcel.writeParcelable(emblem2, flags)
        parcel.writeParcelable(emblem3, flags)
        parcel.writeParcelable(emblem4, flags)
        // Deeplink is written last, so a new field placed after it here must also be read after it
        // in the constructor.
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveClassResponse> {
        override fun createFromParcel(parcel: Parcel): LiveClassResponse {
            return LiveClassResponse(parcel)
        }

        override fun newArray(size: Int): Array<LiveClassResponse?> {
            return arrayOfNulls(size)
        }
    }
}
