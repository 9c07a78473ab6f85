/*
 * Carries a nullable text string and a nullable value string from JSON, with value under the key
 * val. It is Parcelable so the object can travel in an Intent or Bundle.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponCountModel() : Parcelable {
    @Expose
    @SerializedName("text")
    var text: String? = null

    @Expose
    @SerializedName("val")
    var value: String? = null

    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        value = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field that Parcel
     * reads look up to rebuild it.
     */
    companion object CREATOR : Parcelable.Creator<CouponCountModel> {
        override fun createFromParcel(parcel: Parcel): CouponCountModel {
            return CouponCountModel(parcel)
        }
        override fun newArray(size: Int): Array<CouponCountModel?> {
            return arrayOfNulls(size)
        }
    }
}
