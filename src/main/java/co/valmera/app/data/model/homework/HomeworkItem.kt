/*
 * Wraps a Homework as a list row that can be only a header carrying a date. The flag is appended
 * after all of Homework's parcel fields.
 */
package co.valmera.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable

class HomeworkItem : Homework {

    var isOnlyHeader = false

    /**
     * Sets only the date and the flag; every other Homework field keeps its default.
     */
    constructor(submissionDate : Long, isOnlyHeader: Boolean) {
        this.submissionDate = submissionDate
        this.isOnlyHeader = isOnlyHeader
    }

    /**
     * Private, so it can be reached only through CREATOR. It reads the flag after super(parcel)
     * has consumed the Homework fields.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        isOnlyHeader = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte(if (isOnlyHeader) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeworkItem> {
        override fun createFromParcel(parcel: Parcel): HomeworkItem {
            return HomeworkItem(parcel)
        }

        override fun newArray(size: Int): Array<HomeworkItem?> {
            return arrayOfNulls(size)
        }
    }

}
