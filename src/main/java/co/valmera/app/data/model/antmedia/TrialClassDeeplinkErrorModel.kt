/*
 * A parcelable error payload with a course id, an optional ended value and a logout value, written
 * and read in that same order.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable

data class TrialClassDeeplinkErrorModel(
    val courseId: Int,
    val ended: Int? = 0,
    val logout: Int = 1
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TrialClassDeeplinkErrorModel> {
        override fun createFromParcel(parcel: Parcel): TrialClassDeeplinkErrorModel {
            return TrialClassDeeplinkErrorModel(
                parcel.readInt(),
                parcel.readInt().run { if (this == 0) null else parcel.readInt() },
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TrialClassDeeplinkErrorModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(courseId)
            // Flag 0 means ended is null and no value follows. For example, courseId = 5, ended =
            // null and logout = 1 writes 5, 0, 1.
            writeInt(ended.run { if (this == null) 0 else 1 })
            ended?.let(::writeInt)
            writeInt(logout)
        }
    }
}
