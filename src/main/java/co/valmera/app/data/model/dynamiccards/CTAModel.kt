/*
 * Holds one call-to-action that Gson reads from JSON and that Android passes between components as
 * a Parcelable. Gson fills each property by its serialized key. writeToParcel and the Parcel
 * constructor then copy the string fields and the deeplink in one fixed sequence, and CREATOR
 * rebuilds the object from that sequence.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.liveClasses.CreditsExhaustedPrompt
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CTAModel() : Parcelable {
    /**
     * Gson fills this from either "text" or "title". If an object carries both keys, the one read
     * later overwrites the earlier one.
     */
    @SerializedName("text", alternate= ["title"])
    @Expose
    var text: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("query")
    @Expose
    var query: String? = null

    /**
     * Gson fills this from either "url" or "iconUrl", and the later key in the object wins.
     */
    @SerializedName("url", alternate= ["iconUrl"])
    @Expose
    var url: String? = null

    @SerializedName("icon")
    @Expose
    var icon: String? = null

    @SerializedName("method")
    @Expose
    var method: String? = null

    @SerializedName("heading")
    @Expose
    var heading: String? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("bgColor")
    @Expose
    var bgColor: String? = null

    @SerializedName("prompt")
    @Expose
    var creditsExhaustedPrompt:CreditsExhaustedPrompt?=null

    @SerializedName("bgImage")
    @Expose
    var bgImage:String?=null

    /**
     * This stays -1 when the key is absent, because Gson starts from the defaults of the
     * no-argument constructor.
     */
    @SerializedName("isExistingSession")
    @Expose
    var isExistingSession:Int = -1

    /**
     * The reads must follow writeToParcel exactly, field by field. A Parcel has no keys, so
     * inserting or reordering one read shifts every value after it.
     */
    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        type = parcel.readString()
        query = parcel.readString()
        url = parcel.readString()
        icon = parcel.readString()
        method = parcel.readString()
        heading = parcel.readString()
        // DeeplinkModel's class loader lets the nested Parcelable class be found. A null written
        // by writeParcelable comes back as null.
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        color = parcel.readString()
        bgColor = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(type)
        parcel.writeString(query)
        parcel.writeString(url)
        parcel.writeString(icon)
        parcel.writeString(method)
        parcel.writeString(heading)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeString(color)
        parcel.writeString(bgColor)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The object is named CREATOR so that the Parcelable framework, and createTypedArrayList
     * callers, can find it as a static field.
     */
    companion object CREATOR : Parcelable.Creator<CTAModel> {
        override fun createFromParcel(parcel: Parcel): CTAModel {
            return CTAModel(parcel)
        }

        override fun newArray(size: Int): Array<CTAModel?> {
            return arrayOfNulls(size)
        }
    }
}
