/*
 * Holds an image URL and a background colour string that Gson parses from JSON, and passes them
 * through a Parcel as two strings in a fixed order.
 */
package co.valmera.app.data.model.videostore.overview.live

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class BgImageModel() : Parcelable {
    @SerializedName("imgUrl")
    var imgUrl : String? = null

    /**
     * Gson reads either the bgColor key or the bgColour key into this field, and writes it back
     * out as bgColor.
     */
    @SerializedName(value = "bgColor", alternate = ["bgColour"])
    var bgColor : String? = null

    constructor(parcel: Parcel) : this() {
        imgUrl = parcel.readString()
        bgColor = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgUrl)
        parcel.writeString(bgColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BgImageModel> {
        override fun createFromParcel(parcel: Parcel): BgImageModel {
            return BgImageModel(parcel)
        }

        override fun newArray(size: Int): Array<BgImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
