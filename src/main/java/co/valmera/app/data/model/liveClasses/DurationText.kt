/*
 * Sends four display strings through a Parcel. writeToParcel and Creator use the same order:
 * heading, icon, iconUrl, subHeading.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class DurationText(val heading: String,
                        val icon: String,
                        val iconUrl: String,
                        val subHeading: String) : Parcelable {
    class Creator : Parcelable.Creator<DurationText> {
        /**
         * Reads four strings in write order; `!!` throws if the parcel has a null there.
         */
        override fun createFromParcel(parcel: Parcel) = DurationText(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<DurationText>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DurationText> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Changing this order without changing Creator swaps the fields when the parcel is read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(heading)
        out.writeString(icon)
        out.writeString(iconUrl)
        out.writeString(subHeading)
    }
}
