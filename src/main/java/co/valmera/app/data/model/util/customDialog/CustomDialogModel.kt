/*
 * Describes a custom dialog: a thumbnail, title, description, close-cross and cancel flags, and
 * one optional CTALabelModel button. Gson reads it from JSON, and it moves between Android
 * components as a Parcelable. Field order in writeToParcel must match the Parcel constructor,
 * because values are read back by position.
 */
package co.valmera.app.data.model.util.customDialog

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomDialogModel() : Parcelable {
    @Expose
    @SerializedName(value = "thumbnail")
    var thumbnail: String? = ""

    @Expose
    @SerializedName(value = "title")
    var title: String? = ""

    @Expose
    @SerializedName(value = "description")
    var description: String? = ""

    /**
     * Defaults to showing the cross when the JSON omits the key. An explicit JSON null still sets
     * null.
     */
    @Expose
    @SerializedName(value = "toShowCross")
    var toShowCross:Boolean ? = true

    @Expose
    @SerializedName(value = "isCancelable")
    var isCancelable: Boolean ? = false

    @Expose
    @SerializedName(value = "cta")
    var cta:CTALabelModel? = null

    constructor(parcel: Parcel) : this() {
        thumbnail = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
        cta = parcel.readParcelable(CTALabelModel::class.java.classLoader)
        // writeValue and readValue keep a null Boolean as null, which a primitive boolean write
        // could not do. The safe cast yields null for any other type.
        toShowCross = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isCancelable = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnail)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeParcelable(cta, flags)
        parcel.writeValue(toShowCross)
        parcel.writeValue(isCancelable)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomDialogModel> {
        override fun createFromParcel(parcel: Parcel): CustomDialogModel {
            return CustomDialogModel(parcel)
        }

        override fun newArray(size: Int): Array<CustomDialogModel?> {
            return arrayOfNulls(size)
        }
    }
}
