/*
 * Describes one stats card: two text lines plus optional emblem, deeplink and footer objects,
 * parsed from JSON by Gson and flattened into a Parcel for Android. writeToParcel and the Parcel
 * constructor handle the five fields in one fixed order, so any new field must be written and read
 * at the same position in both.
 */
package co.valmera.app.data.model.dynamiccards.StatsCard

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.EmblemModel
import co.valmera.app.data.model.dynamiccards.StatsCardFooterModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatsCardItemModel() : Parcelable {

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("emblem")
    var emblem: EmblemModel? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    @Expose
    @SerializedName("footer")
    var footer: StatsCardFooterModel? = null

    constructor(parcel: Parcel) : this() {
        heading = parcel.readString()
        subHeading = parcel.readString()
        // Each nested object is read with its own class's loader so the framework can find its
        // CREATOR; a null written by writeParcelable comes back as null here.
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        footer = parcel.readParcelable(StatsCardFooterModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeParcelable(emblem, flags)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeParcelable(footer, flags)
    }

    /**
     * Zero declares that the flattened data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatsCardItemModel> {
        override fun createFromParcel(parcel: Parcel): StatsCardItemModel {
            return StatsCardItemModel(parcel)
        }

        override fun newArray(size: Int): Array<StatsCardItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
