/*
 * Carries a call-to-action label's text, colours, icon, type, session flag and deeplink. Gson
 * fills it from JSON, and it moves between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, because a Parcel holds
 * values by position, not by name.
 */
package co.valmera.app.data.model.util.customDialog

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CTALabelModel() : Parcelable {
    @Expose
    @SerializedName(value = "text")
    var text: String? = ""

    @Expose
    @SerializedName(value = "bgColor")
    var bgColor: String? = ""

    /**
     * Either a "color" or a "textColor" key in the JSON fills this field.
     */
    @Expose
    @SerializedName(value = "color", alternate = ["textColor"])
    var color: String? = ""

    /**
     * Stays -1 when the JSON has no isExistingSession key, because Gson runs the no-arg
     * constructor and keeps this default.
     */
    @Expose
    @SerializedName(value = "isExistingSession")
    var isExistingSession: Int = -1

    @Expose
    @SerializedName(value = "deeplink")
    var deeplink: DeeplinkModel? = null

    @Expose
    @SerializedName(value = "imageUrl")
    var icon: String? = null

    @Expose
    @SerializedName(value = "borderColor")
    var borderColor: String? = null

    @Expose
    @SerializedName(value = "type")
    var type : String? = null

    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        bgColor = parcel.readString()
        color = parcel.readString()
        // Needs DeeplinkModel's class loader so the nested Parcelable can be rebuilt. A null
        // deeplink passed to writeParcelable reads back as null.
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        icon = parcel.readString()
        isExistingSession = parcel.readInt()
        borderColor = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(bgColor)
        parcel.writeString(color)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeString(icon)
        parcel.writeInt(isExistingSession)
        parcel.writeString(borderColor)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CTALabelModel> {
        override fun createFromParcel(parcel: Parcel): CTALabelModel {
            return CTALabelModel(parcel)
        }

        override fun newArray(size: Int): Array<CTALabelModel?> {
            return arrayOfNulls(size)
        }
    }
}
