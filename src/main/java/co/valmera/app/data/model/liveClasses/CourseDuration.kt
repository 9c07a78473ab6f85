/*
 * Parcelable holder for a duration block's heading, icon, subtext and text; the private
 * constructor must read the four strings in the exact order writeToParcel writes them.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class CourseDuration(
    val heading: String,
    val icon: String,
    val subText: String,
    val text: String
): Parcelable {
    /**
     * Swapping two reads would quietly swap same-typed fields, since all four are strings.
     */
    private constructor(parcel: Parcel) : this(
            heading = parcel.readString()!!,
            icon = parcel.readString()!!,
            subText = parcel.readString()!!,
            text = parcel.readString()!!
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(heading)
        out.writeString(icon)
        out.writeString(subText)
        out.writeString(text)
    }

    class Creator : Parcelable.Creator<CourseDuration> {
        override fun createFromParcel(parcel: Parcel) = CourseDuration(parcel)

        override fun newArray(size: Int): Array<CourseDuration?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseDuration> = Creator()
    }
}
