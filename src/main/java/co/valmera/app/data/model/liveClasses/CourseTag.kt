/*
 * Moves a course tag's triangle colour, text colour, icon and text through a Parcel; writeToParcel
 * and the private constructor share one field order.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class CourseTag(val bgTriangleColor:String,
                     val color:String,
                     val icon:String,
                     val text:String
): Parcelable {
    /**
     * A null written for any field makes its non-null assertion throw while the tag is rebuilt.
     */
    private constructor(parcel: Parcel) : this(
            bgTriangleColor = parcel.readString()!!,
            color = parcel.readString()!!,
            icon = parcel.readString()!!,
            text = parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(bgTriangleColor)
        out.writeString(color)
        out.writeString(icon)
        out.writeString(text)
    }

    /**
     * Builds tags through the private constructor and returns null-filled arrays of the requested
     * size.
     */
    class Creator : Parcelable.Creator<CourseTag> {
        override fun createFromParcel(parcel: Parcel) = CourseTag(parcel)

        override fun newArray(size: Int): Array<CourseTag?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseTag> = Creator()
    }
}
