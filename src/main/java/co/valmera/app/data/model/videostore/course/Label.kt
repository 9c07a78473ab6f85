/*
 * A course label that Gson fills from JSON and that Android can pass around as a Parcelable; it is
 * also Serializable. The JSON keys come from the SerializedName annotations, and iconUrl accepts
 * either "iconUrl" or "icon". The parcel constructor and writeToParcel must handle the fields in
 * the same order. Each nullable Long is sent as an int presence flag, followed by the value only
 * when the flag is non-zero.
 */
package co.valmera.app.data.model.videostore.course

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so a Label can be built with no arguments: value is -1f, the
 * first four strings are empty, and the remaining fields are null.
 */
data class Label(
    @Expose @SerializedName("value") var value: Float = -1f,
    @Expose @SerializedName("text") var text: String? = "",
    @Expose @SerializedName("bgColor") var bgColor: String? = "",
    @Expose @SerializedName("color") var color: String? = "",
    @Expose @SerializedName(value = "iconUrl", alternate = ["icon"]) var iconUrl: String? = "",
    @Expose @SerializedName("deeplink") var deeplink: DeeplinkModel? = null,
    @Expose @SerializedName("subHeader") var subHeader: String? = null,
    @Expose @SerializedName("header") var header: String? = null,
    @Expose @SerializedName("subText") var subText: String? = null,
    @Expose @SerializedName("epoch1") var epoch1: Long? = null,
    @Expose @SerializedName("epoch2") var epoch2: Long? = null,
    @Expose @SerializedName("txt") var txt: String? = null,
    @Expose @SerializedName("startDateEpoch") var startDateEpoch: Long? = null,
    @Expose @SerializedName("endDateEpoch") var endDateEpoch: Long? = null
) : Serializable, Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side shifts
     * every later read unless the other side changes too.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Label::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
    )

    /**
     * Writes fields in the order the parcel constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(value)
        parcel.writeString(text)
        parcel.writeString(bgColor)
        parcel.writeString(color)
        parcel.writeString(iconUrl)
        // deeplink may be null here; the reader uses Label's class loader to load the
        // DeeplinkModel class.
        parcel.writeParcelable(deeplink, flags)
        parcel.writeString(subHeader)
        parcel.writeString(header)
        parcel.writeString(subText)
        // Writes presence flag 1 and then the value, or only flag 0 when epoch1 is null.
        epoch1?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        epoch2?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(txt)
        startDateEpoch?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        endDateEpoch?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs a static CREATOR field, and naming the companion object CREATOR supplies
     * it.
     */
    companion object CREATOR : Parcelable.Creator<Label> {
        override fun createFromParcel(parcel: Parcel): Label {
            return Label(parcel)
        }

        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }
    }
}
