package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.course.Label
import ls.a_2
import ls.c_2

/**
 * Card model filled from JSON by the annotated fields and carried between components as a
 * Parcelable.
 */
class LiveClassResponse() : Parcelable {

    @a_2
    @c_2("type")
    var type: String? = null

    @a_2
    @c_2("icon")
    var icon: String? = null

    @a_2
    @c_2("imageUrl")
    var imageUrl: String? = null

    @a_2
    @c_2("progress")
    var progress: String? = null

    @a_2
    @c_2("heading")
    var heading: String? = null

    @a_2
    @c_2("deeplink")
    var deeplink: DeeplinkModel? = null

    @a_2
    @c_2("emblem1")
    var emblem1: Label? = null

    @a_2
    @c_2("emblem2")
    var emblem2: Label? = null

    @a_2
    @c_2("emblem3")
    var emblem3: Label? = null

    @a_2
    @c_2("emblem4")
    var emblem4: Label? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        icon = parcel.readString()
        imageUrl = parcel.readString()
        progress = parcel.readString()
        heading = parcel.readString()
        // The class loader from DeeplinkModel lets the nested Parcelable be found when
        // unparcelling; a null deeplink reads back as null.
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(icon)
        parcel.writeString(imageUrl)
        parcel.writeString(progress)
        parcel.writeString(heading)
        // Must stay last and match the readParcelable call in the Parcel constructor.
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcelable lookup finds it as the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<LiveClassResponse> {
        override fun createFromParcel(parcel: Parcel): LiveClassResponse {
            return LiveClassResponse(parcel)
        }

        override fun newArray(size: Int): Array<LiveClassResponse?> {
            return arrayOfNulls(size)
        }
    }
}
