/*
 * Moves six expiry settings through a Parcel. writeToParcel lays them out as int, int, string,
 * string, int, int, and Creator reads them back in the same sequence.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class Duration(val expiryDateType: Int,
                    val expiryDateValue: Int,
                    val fixedExpiryDate: String,
                    val fixedExpiryDateTimestamp: String,
                    val isExpiryFixed: Int,
                    val isLifetime: Int) : Parcelable {
    class Creator : Parcelable.Creator<Duration> {
        /**
         * Order here must match writeToParcel exactly; because ints and strings alternate, a swap
         * can throw or quietly give wrong numbers.
         */
        override fun createFromParcel(parcel: Parcel) = Duration(parcel.readInt(), parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<Duration>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Duration> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding a field means adding it at the same spot on both sides.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(expiryDateType)
        out.writeInt(expiryDateValue)
        out.writeString(fixedExpiryDate)
        out.writeString(fixedExpiryDateTimestamp)
        out.writeInt(isExpiryFixed)
        out.writeInt(isLifetime)
    }
}
