/*
 * Carries ten course detail values across an Android Parcel by hand. writeToParcel puts them down
 * in one fixed order, and Creator reads them back in that same order. CREATOR is the static field
 * Android looks up to rebuild the object.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class Details(val appLink: String,
                   val courseExpiresAt: String,
                   val description: String,
                   val duration: String,
                   val imageUrl: String,
                   val isWebVideoAllowed: Int,
                   val name: String,
                   val shareStatus: String,
                   val shareUrl: String,
                   val tncUrl: String) : Parcelable {
    class Creator : Parcelable.Creator<Details> {
        /**
         * Each read must line up with the write at the same position: five strings, one int, then
         * four strings. Any reorder silently shifts values into the wrong fields. The `!!` throws
         * if a string slot holds null, which these non-null fields never write.
         */
        override fun createFromParcel(parcel: Parcel) = Details(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<Details>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Details> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(appLink)
        out.writeString(courseExpiresAt)
        out.writeString(description)
        out.writeString(duration)
        out.writeString(imageUrl)
        // Sixth slot is an int, so a reader that takes every value as a string breaks from here
        // on.
        out.writeInt(isWebVideoAllowed)
        out.writeString(name)
        out.writeString(shareStatus)
        out.writeString(shareUrl)
        out.writeString(tncUrl)
    }
}
