/*
 * Holds an optional date value and a date type code, and carries them through an Android Parcel by
 * writing and reading the ints in the same order.
 */
package co.valmera.app.data.model.videostore.course

import android.os.Parcel
import android.os.Parcelable

data class PlanValidity(val dateValue: Int?, val dateType: Int) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanValidity> = object : Parcelable.Creator<PlanValidity> {
            // A leading 0 marks a missing dateValue, otherwise 1 is followed by the value
            override fun createFromParcel(parcel: Parcel) =
                    PlanValidity(
                            if (parcel.readInt() == 0) null else parcel.readInt(),
                            parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<PlanValidity>(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Write order must mirror createFromParcel: flag, optional value, then dateType. For example,
     * dateValue 5 with dateType 2 writes 1, 5, 2, while a null dateValue with dateType 2 writes 0,
     * 2.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (dateValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dateValue)
        }
        parcel.writeInt(dateType)
    }
}
