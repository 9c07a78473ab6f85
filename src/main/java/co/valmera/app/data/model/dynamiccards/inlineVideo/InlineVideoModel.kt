/*
 * Holds one inline-video card as Gson fills it from JSON, and makes it Parcelable. The parcel
 * constructor reads title, viewAll, deeplink, autoPlay and isVertical in the order writeToParcel
 * writes them. Changing one side alone makes every later field read the wrong data.
 */
package co.valmera.app.data.model.dynamiccards.inlineVideo

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InlineVideoModel() : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("contents")
    var contents: ArrayList<ContentBaseModel> ?= ArrayList()

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel?= null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel?= null

    /**
     * Stays -1 when the JSON has no autoPlay key, because Gson builds the object through the
     * no-arg constructor and its initializers run. An explicit JSON null sets it to null.
     */
    @Expose
    @SerializedName("autoPlay")
    var autoPlay: Int? = -1

    @Expose
    @SerializedName("isVertical")
    var isVertical: Int? = -1

    companion object CREATOR : Parcelable.Creator<InlineVideoModel> {
        override fun createFromParcel(parcel: Parcel): InlineVideoModel {
            return InlineVideoModel(parcel)
        }

        override fun newArray(size: Int): Array<InlineVideoModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        // writeValue tags each value with its type, so a written null comes back as null and 1
        // comes back as 1.
        autoPlay = parcel.readValue(Int::class.java.classLoader) as? Int
        isVertical = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeValue(autoPlay)
        parcel.writeValue(isVertical)
    }

    /**
     * Returns 0 because nothing written here carries file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
