/*
 * Makes a wrapper around one course parcelable by handing both directions to the course, so a
 * parceled Data holds exactly the course's own fields with nothing added before or after them.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class Data(val course: LiveCourseDetails) : Parcelable {
    class Creator : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel) = Data(parcelableCreator<LiveCourseDetails>().createFromParcel(parcel))

        override fun newArray(size: Int) = arrayOfNulls<Data>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Data> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // No marker is written first, so createFromParcel must read the course straight away.
        course.writeToParcel(out, flags)
    }
}
