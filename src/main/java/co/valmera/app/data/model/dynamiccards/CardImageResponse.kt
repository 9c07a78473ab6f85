/*
 * Carries an image card's title, background, source and heading, plus a nested CTA and deeplink.
 * Gson fills it from JSON, and Android moves it between components as a Parcelable. The Parcel
 * constructor reads back the seven values in the same order writeToParcel wrote them, and the CTA
 * and deeplink travel as their own nested Parcelables.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CardImageResponse() : Parcelable {
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("bgImage")
    @Expose
    var bgImage: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("src")
    @Expose
    var src: String? = null

    @SerializedName("heading")
    @Expose
    var heading: String? = null

    @SerializedName("cta")
    @Expose
    var cta: CTAModel? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        bgImage = parcel.readString()
        type = parcel.readString()
        src = parcel.readString()
        heading = parcel.readString()
        // The nested CTAModel is rebuilt through its own Parcel constructor, and a null cta stays
        // null.
        cta = parcel.readParcelable(CTAModel::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor,
     * or every later value is read into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(bgImage)
        parcel.writeString(type)
        parcel.writeString(src)
        parcel.writeString(heading)
        parcel.writeParcelable(cta, flags)
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray returns a null-filled array
     * of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<CardImageResponse> {
        override fun createFromParcel(parcel: Parcel): CardImageResponse {
            return CardImageResponse(parcel)
        }

        override fun newArray(size: Int): Array<CardImageResponse?> {
            return arrayOfNulls(size)
        }
    }
}
