/*
 * Models a KYC video card parsed by Gson, with header fields and a list of KycVideoData entries,
 * and makes it Parcelable. The entries are not Parcelable themselves, so writeToParcel writes a
 * count and then each entry's five fields inline. The parcel constructor rebuilds the list by
 * reading those fields back in the same sequence. A null list is sent as count -1, so it returns
 * as null rather than as an empty list.
 */
package co.valmera.app.data.model.dynamiccards.kycVideos

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.EmblemModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KycVideoModel() : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    /**
     * Defaults to 0 when the JSON omits the key, because Gson calls the no-arg constructor and the
     * initializers run.
     */
    @Expose
    @SerializedName("type")
    var type: Int? = 0

    @Expose
    @SerializedName("showHeader")
    var showHeader: Int? = 0

    @Expose
    @SerializedName("cta")
    var cta: CTAModel? = null

    /**
     * Filled from the JSON key list. A JSON null replaces the initial empty list with null.
     */
    @Expose
    @SerializedName("list")
    var contents: ArrayList<KycVideoData>? = ArrayList()

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("emblem1")
    var emblem1: EmblemModel? = null

    companion object CREATOR : Parcelable.Creator<KycVideoModel> {
        override fun createFromParcel(parcel: Parcel): KycVideoModel {
            return KycVideoModel(parcel)
        }

        override fun newArray(size: Int): Array<KycVideoModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * One entry of the card list; the JSON key "imageUrl" is stored in icon. The class is not
     * Parcelable: the card writes and reads its entries' fields itself.
     */
    class KycVideoData() {
        @Expose
        @SerializedName("deeplink")
        var deeplinkModel: DeeplinkModel? = null

        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("emblem1")
        var emblem1: EmblemModel? = null

        @Expose
        @SerializedName("imageUrl")
        var icon: String? = null

        @Expose
        @SerializedName("emblem2")
        var emblem2: EmblemModel? = null
    }

    /**
     * The read order must match writeToParcel field for field: title, viewAll, type, showHeader,
     * cta, imageUrl, heading, subHeading, emblem1, then the contents (their count, -1 for none).
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        showHeader = parcel.readValue(Int::class.java.classLoader) as? Int
        cta = parcel.readParcelable(CTAModel::class.java.classLoader)
        imageUrl = parcel.readString()
        heading = parcel.readString()
        subHeading = parcel.readString()
        emblem1 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        // A count of -1 leaves contents null, while a count of 0 gives an empty list.
        val count = parcel.readInt()
        contents = if (count < 0) null else ArrayList()
        // repeat runs nothing for a negative count, so -1 reads no entries. A count of 2 reads two
        // groups of five values.
        repeat(count) {
            contents?.add(KycVideoData().apply {
                // Each entry's fields are read in the order the forEach in writeToParcel writes
                // them: deeplink, title, emblem1, icon, emblem2.
                deeplinkModel = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
                title = parcel.readString()
                emblem1 = parcel.readParcelable(EmblemModel::class.java.classLoader)
                icon = parcel.readString()
                emblem2 = parcel.readParcelable(EmblemModel::class.java.classLoader)
            })
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeValue(type)
        parcel.writeValue(showHeader)
        parcel.writeParcelable(cta, flags)
        parcel.writeString(imageUrl)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeParcelable(emblem1, flags)
        // Two entries write 2 followed by ten values. A null list writes -1 and no entries, and an
        // empty list writes 0.
        parcel.writeInt(contents?.size ?: -1)
        contents?.forEach {
            parcel.writeParcelable(it.deeplinkModel, flags)
            parcel.writeString(it.title)
            parcel.writeParcelable(it.emblem1, flags)
            parcel.writeString(it.icon)
            parcel.writeParcelable(it.emblem2, flags)
        }
    }

    /**
     * Returns 0 because nothing written here carries file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
