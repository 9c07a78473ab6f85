/*
 * Describes one entry in a staggered text block: a heading, a color, an icon, a background color
 * and a deeplink. Gson reads it from JSON, and it is sent between components as a Parcelable. The
 * four strings are parcelled first and the deeplink last, and the Parcel constructor reads them
 * back in that exact order.
 */
package co.valmera.app.data.model.dynamiccards.StaggeredText

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StaggeredTextItemModel() : Parcelable {

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    /**
     * Kept as the raw JSON string, and no parsing or format check happens in this class.
     */
    @Expose
    @SerializedName("color")
    var color: String? = null

    @Expose
    @SerializedName("icon")
    var icon: String? = null

    @Expose
    @SerializedName("bgColor")
    var bgColor: String? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    constructor(parcel: Parcel) : this() {
        heading = parcel.readString()
        color = parcel.readString()
        icon = parcel.readString()
        bgColor = parcel.readString()
        // A null deeplink is written as a null marker and comes back as null, so callers must
        // check it before use.
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(heading)
        parcel.writeString(color)
        parcel.writeString(icon)
        parcel.writeString(bgColor)
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StaggeredTextItemModel> {
        override fun createFromParcel(parcel: Parcel): StaggeredTextItemModel {
            return StaggeredTextItemModel(parcel)
        }

        override fun newArray(size: Int): Array<StaggeredTextItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
