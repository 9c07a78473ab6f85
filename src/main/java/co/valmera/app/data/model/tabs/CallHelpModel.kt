/*
 * Holds the help call card's title, subtitle, background image and two optional CTAModel actions,
 * parsed from JSON and sent between Android components as a Parcelable.
 */
package co.valmera.app.data.model.tabs

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.SerializedName

data class CallHelpModel(

    @SerializedName("bgImage")
    val bgImage: String,
    @SerializedName("cta1")
    val cta1: CTAModel?,
    @SerializedName("cta2")
    val cta2: CTAModel?,
    @SerializedName("subtitle")
    val subtitle: String,
    @SerializedName("title")
    val title: String
    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

        /**
         * Writes the five fields in constructor order. createFromParcel reads them back in the
         * same order, so the two must change together.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(bgImage)
                writeParcelable(cta1, flags)
                writeParcelable(cta2, flags)
                writeString(subtitle)
                writeString(title)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CallHelpModel> = object : Parcelable.Creator<CallHelpModel> {
                override fun createFromParcel(parcel: Parcel): CallHelpModel {
                    // Each !! throws NullPointerException if the parcel yields a null string. The
                    // actions are loaded with this class's class loader.
                    return CallHelpModel(
                        parcel.readString()!!,
                        parcel.readParcelable(CallHelpModel::class.java.classLoader),
                        parcel.readParcelable(CallHelpModel::class.java.classLoader),
                        parcel.readString()!!,
                        parcel.readString()!!,
                    )
                }

                override fun newArray(size: Int): Array<CallHelpModel?> {
                    return arrayOfNulls(size)
                }
            }
        }

}
