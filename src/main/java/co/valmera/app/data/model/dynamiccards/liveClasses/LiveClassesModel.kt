/*
 * Models a live-classes card as Gson fills it from JSON: a title, a view-all action, a deeplink
 * and a list of LiveClassResponse entries. It also makes the card Parcelable. The list goes
 * through writeList and readArrayList, which tag each element when writing and use the given class
 * loader to recreate it when reading.
 */
package co.valmera.app.data.model.dynamiccards.liveClasses

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.LiveClassResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveClassesModel() : Parcelable {

    /**
     * Starts as an empty list, but Gson sets it to null for a JSON null. A null list written to
     * the parcel reads back as null.
     */
    @Expose
    @SerializedName("contents")
    var contents: ArrayList<LiveClassResponse> ?= ArrayList()

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel?= null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel?= null

    companion object CREATOR : Parcelable.Creator<LiveClassesModel> {
        override fun createFromParcel(parcel: Parcel): LiveClassesModel {
            return LiveClassesModel(parcel)
        }

        override fun newArray(size: Int): Array<LiveClassesModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads title, viewAll, deeplink and contents in the same order writeToParcel writes them. Reordering
     * either side shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        // readArrayList returns an untyped list, so the cast assumes that every element writeList
        // wrote was a LiveClassResponse.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        contents = parcel.readArrayList(LiveClassResponse::class.java.classLoader) as ArrayList<LiveClassResponse>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeList(contents)
    }

    override fun describeContents(): Int {
        return 0
    }
}
