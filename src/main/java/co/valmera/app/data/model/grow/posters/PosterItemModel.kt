/*
 * Poster item parsed by Gson from JSON and made Parcelable so it can be passed between Android
 * components. writeToParcel writes the thirteen properties in declaration order. The Parcel
 * constructor reads them back in that same order, and CREATOR uses it to rebuild instances and
 * arrays. Every property except id is a nullable String, so null values in those slots survive the
 * round trip.
 */
package co.valmera.app.data.model.grow.posters

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PosterItemModel(
    @SerializedName("bgImage")
    val bgImage: String?,
    @SerializedName("templateImage")
    val templateImage: String?,
    @SerializedName("heading")
    var heading: String?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("title1")
    var title1: String?,
    @SerializedName("title2")
    var title2: String?,
    @SerializedName("title3")
    var title3: String?,
    @SerializedName("app_icon")
    var app_icon: String?,
    @SerializedName("tip_1")
    var tip_1: String?,
    @SerializedName("tip_2")
    var tip_2: String?,
    @SerializedName("tip_3")
    var tip_3: String?,
    @SerializedName("tip_4")
    var tip_4: String?,
    @SerializedName("type")
    var type: String?,
) : Parcelable {

    /**
     * These reads must mirror writeToParcel exactly. Because most slots are strings, swapping two
     * reads would put values into the wrong properties without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bgImage)
        parcel.writeString(templateImage)
        parcel.writeString(heading)
        // id is the only Int, written with writeInt so it matches the readInt in the fourth
        // position.
        parcel.writeInt(id)
        parcel.writeString(title1)
        parcel.writeString(title2)
        parcel.writeString(title3)
        parcel.writeString(app_icon)
        parcel.writeString(tip_1)
        parcel.writeString(tip_2)
        parcel.writeString(tip_3)
        parcel.writeString(tip_4)
        parcel.writeString(type)
    }

    /**
     * Zero means the parcel contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PosterItemModel> {
        override fun createFromParcel(parcel: Parcel): PosterItemModel {
            return PosterItemModel(parcel)
        }

        override fun newArray(size: Int): Array<PosterItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
