/*
 * Models one recipient option from JSON: a display name, an integer value, a type and an event
 * name. It is Parcelable, writing name, value, type and webEngageEventName in the same order the
 * Parcel constructor reads them back.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RecipientModel(@Expose
                          @SerializedName("name")
                          val name: String? = null,
                          @Expose
                          @SerializedName("value")
                          val value: Int = 0,
                          @Expose
                          @SerializedName("type")
                          var type: String? = null,
                          @Expose
                          @SerializedName("weEventName")
                          val webEngageEventName: String? = null
) : Parcelable {
    /**
     * Declared in the body, so it is left out of equals, hashCode, toString and copy, is never
     * written to the Parcel and comes back false after a round trip.
     */
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // value is written as a plain int, so it defaults to 0 rather than null.
        parcel.writeInt(value)
        parcel.writeString(type)
        parcel.writeString(webEngageEventName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecipientModel> = object : Parcelable.Creator<RecipientModel> {
            override fun createFromParcel(parcel: Parcel): RecipientModel {
                return RecipientModel(parcel)
            }

            override fun newArray(size: Int): Array<RecipientModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
