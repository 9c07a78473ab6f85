/*
 * Holds a name, a value and two NameId parameters, filled from JSON by Gson through the exposed
 * fields and their serialized names, and passed between Android components as a Parcelable. The
 * parcel constructor and writeToParcel must handle the fields in the same order.
 */
package co.valmera.app.ui.common.notifications.landing

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.NameId

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LandingModel() : Parcelable {

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("value")
    var value: String? = null

    @Expose
    @SerializedName("paramOne")
    var paramOne: NameId? = null

    @Expose
    @SerializedName("paramTwo")
    var paramTwo: NameId? = null

    override fun toString() =
        "Name: $name\nValue: $value\nParamOne: $paramOne\nParamTwo: $paramTwo"

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
     * the other would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        value = parcel.readString()
        paramOne = parcel.readParcelable(NameId::class.java.classLoader)
        paramTwo = parcel.readParcelable(NameId::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        // A null parameter is written as a null marker, so the constructor reads it back as null.
        parcel.writeParcelable(paramOne, flags)
        parcel.writeParcelable(paramTwo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<LandingModel> {
        override fun createFromParcel(parcel: Parcel): LandingModel {
            return LandingModel(parcel)
        }

        override fun newArray(size: Int): Array<LandingModel?> {
            return arrayOfNulls(size)
        }
    }
}
