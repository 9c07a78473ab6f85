/*
 * Holds an id, an optional name and a selected flag, and makes them Parcelable; the CREATOR
 * companion rebuilds an instance through the Parcel constructor.
 */
package co.valmera.app.ui.tutor.signups

import android.os.Parcel
import android.os.Parcelable

open class KSelectable() : Parcelable {
    var id: Int = 0
    var name: String? = null
    var selected = false

    /**
     * Reads int, string, then byte, the same order writeToParcel writes them, so changing one
     * order without the other misreads every later field.
     */
    internal constructor(`in`: Parcel) : this() {
        id = `in`.readInt()
        name = `in`.readString()
        selected = `in`.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeByte((if (selected) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KSelectable> {
        override fun createFromParcel(parcel: Parcel): KSelectable {
            return KSelectable(parcel)
        }

        override fun newArray(size: Int): Array<KSelectable?> {
            return arrayOfNulls(size)
        }
    }
}
