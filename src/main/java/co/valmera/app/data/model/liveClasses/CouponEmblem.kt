/*
 * Passes a coupon emblem's four display strings between Android components as a Parcel; reads and
 * writes must keep the order bgColor, color, iconUrl, text.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class CouponEmblem(
        val bgColor:String,
        val color:String,
        val iconUrl:String,
        val text:String
): Parcelable {
    /**
     * Each read has a non-null assertion, so a parcel holding a null string throws here.
     */
    private constructor(parcel: Parcel) : this(
            bgColor = parcel.readString()!!,
            color = parcel.readString()!!,
            iconUrl = parcel.readString()!!,
            text = parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(bgColor)
        out.writeString(color)
        out.writeString(iconUrl)
        out.writeString(text)
    }

    class Creator : Parcelable.Creator<CouponEmblem> {
        override fun createFromParcel(parcel: Parcel) = CouponEmblem(parcel)

        override fun newArray(size: Int): Array<CouponEmblem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponEmblem> = Creator()
    }
}
