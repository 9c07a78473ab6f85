/*
 * Holds a credits-exhausted text and its recharge call to action, read by Gson and passed between
 * components as a Parcel.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.SerializedName

data class CreditsExhaustedMessage(
    @SerializedName("text") val text: String?,
    @SerializedName("cta") val rechargeCta: CTAModel?
): Parcelable {
    /**
     * Both fields are nullable, so there are no assertions; readParcelable returns null when a
     * null CTA was written, and the class loader lets it load CTAModel.
     */
    private constructor(parcel: Parcel) : this(
        text = parcel.readString(),
        rechargeCta = parcel.readParcelable(CreditsExhaustedMessage::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Text is written before the CTA to match the read order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeParcelable(rechargeCta, flags)
    }

    class Creator : Parcelable.Creator<CreditsExhaustedMessage> {
        override fun createFromParcel(parcel: Parcel) = CreditsExhaustedMessage(parcel)

        override fun newArray(size: Int): Array<CreditsExhaustedMessage?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditsExhaustedMessage> = Creator()
    }
}
