/*
 * Parcelable Gson model for one co-owner setting, a name, an integer value and a type string.
 */
package co.valmera.app.data.model.batch.list

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BatchCoownerSettingsModel(
    @SerializedName("name")
    @Expose
    var name: String? = null,

    @SerializedName("value")
    @Expose
    var value: Int = 0,

    @SerializedName("type")
    @Expose
    var type: String? = null
) : Parcelable {
    /**
     * Reads in the order name, value, type, matching writeToParcel. readString can return null,
     * which the nullable name and type accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(value)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BatchCoownerSettingsModel> {
        override fun createFromParcel(parcel: Parcel): BatchCoownerSettingsModel {
            return BatchCoownerSettingsModel(parcel)
        }

        override fun newArray(size: Int): Array<BatchCoownerSettingsModel?> {
            return arrayOfNulls(size)
        }
    }
}
