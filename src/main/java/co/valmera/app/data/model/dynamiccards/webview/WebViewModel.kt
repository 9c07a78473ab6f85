/*
 * Describes a web-view card: title, URL, display height, view-all action and a cache key, mapped
 * from JSON by Gson and carried across Parcels. The parcel order is title, url, viewAll, height,
 * cacheKey. That order differs from the declaration order and must match between writeToParcel and
 * the Parcel constructor.
 */
package co.valmera.app.data.model.dynamiccards.webview

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WebViewModel() : Parcelable {
    @Expose
    @SerializedName("height")
    var height: Int = -1

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("url")
    var url: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    @Expose
    @SerializedName("cacheKey")
    var cacheKey: String? = null


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeInt(height)
        parcel.writeString(cacheKey)
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        url = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        height = parcel.readInt()
        cacheKey = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<WebViewModel> {
        override fun createFromParcel(parcel: Parcel): WebViewModel {
            return WebViewModel(parcel)
        }

        override fun newArray(size: Int): Array<WebViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
