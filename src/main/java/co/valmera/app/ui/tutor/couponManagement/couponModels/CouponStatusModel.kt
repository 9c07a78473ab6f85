/*
 * Carries a coupon status as three nullable strings that Gson fills from the "text", "textToShow"
 * and "color" keys. writeToParcel and the Parcel constructor move the same three strings through a
 * Parcel.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponStatusModel() : Parcelable {
    @Expose
    @SerializedName("textToShow")
    var textToShow: String? = null

    @Expose
    @SerializedName("text")
    var text: String? = null

    @Expose
    @SerializedName("color")
    var color: String? = null

    /**
     * Text, color and textToShow are written. The constructor reads these in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, and readString returns null for it, so a status with no color
        // or no display text comes back unchanged.
        parcel.writeString(text)
        parcel.writeString(color)
        parcel.writeString(textToShow)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order must stay text, color, then textToShow to match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        color = parcel.readString()
        textToShow = parcel.readString()
    }

    /**
     * The companion is named CREATOR so that Kotlin emits the static field Android uses to
     * recreate this type from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CouponStatusModel> {
        override fun createFromParcel(parcel: Parcel): CouponStatusModel {
            return CouponStatusModel(parcel)
        }

        override fun newArray(size: Int): Array<CouponStatusModel?> {
            return arrayOfNulls(size)
        }
    }
}
