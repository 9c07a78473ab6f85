/*
 * Holds two nullable flags that Gson reads from JSON and makes them Parcelable. The Parcel
 * constructor must read them in the same order writeToParcel writes them: isActive, then
 * isExpired.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BasicDetailsModel() : Parcelable {
    @Expose
    @SerializedName("isActive")
    var isActive: Boolean? = null

    @Expose
    @SerializedName("isExoired")
    var isExpired: Boolean? = null

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep null distinct from false, and as? Boolean yields null for
        // anything else read here.
        isActive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isExpired = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(isActive)
        dest.writeValue(isExpired)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BasicDetailsModel> {
        override fun createFromParcel(parcel: Parcel): BasicDetailsModel {
            return BasicDetailsModel(parcel)
        }
        override fun newArray(size: Int): Array<BasicDetailsModel?> {
            return arrayOfNulls(size)
        }
    }
}
