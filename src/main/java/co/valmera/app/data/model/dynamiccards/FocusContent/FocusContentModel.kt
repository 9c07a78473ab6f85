/*
 * Holds a focus content card as Gson fills it from JSON: text fields, a type string, a background
 * image address and a nested DeeplinkModel. Parcel support writes and reads these six fields in
 * one fixed order, with the deeplink last. The constructor and writeToParcel must keep that order
 * in step.
 */
package co.valmera.app.data.model.dynamiccards.FocusContent

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FocusContentModel() : Parcelable {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("bgImageUrl")
    var bgImageUrl: String? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    /**
     * Reads the five strings in the order writeToParcel writes them, then the deeplink with
     * DeeplinkModel's class loader. A deeplink written as null comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        heading = parcel.readString()
        subHeading = parcel.readString()
        type = parcel.readString()
        bgImageUrl = parcel.readString()
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }

    /**
     * The deeplink is written last so it lines up with the read in the parcel constructor. A new
     * field must go at the same position in both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeString(type)
        parcel.writeString(bgImageUrl)
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FocusContentModel> {
        override fun createFromParcel(parcel: Parcel): FocusContentModel {
            return FocusContentModel(parcel)
        }

        override fun newArray(size: Int): Array<FocusContentModel?> {
            return arrayOfNulls(size)
        }
    }
}
