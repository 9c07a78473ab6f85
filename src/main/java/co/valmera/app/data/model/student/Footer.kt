/*
 * Carries a footer's call-to-action label and description. Gson fills it from JSON, and being
 * Parcelable lets it be passed between Android components.
 */
package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.util.customDialog.CTALabelModel
import com.google.gson.annotations.SerializedName

data class Footer(
    @SerializedName("cta1")
    val cta1: CTALabelModel?,
    @SerializedName("description")
    val description: String?
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them, cta1 first and then description,
     * because a Parcel is read by position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Footer::class.java.classLoader),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(cta1, flags)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android runtime can find it when it rebuilds a Footer from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Footer> {
        override fun createFromParcel(parcel: Parcel): Footer {
            return Footer(parcel)
        }

        override fun newArray(size: Int): Array<Footer?> {
            return arrayOfNulls(size)
        }
    }
}
