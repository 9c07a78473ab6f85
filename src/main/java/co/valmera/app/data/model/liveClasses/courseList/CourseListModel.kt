/*
 * Wraps the course list that Gson reads from the JSON key "list" so it can travel inside a Parcel.
 * The list is written and read as a typed list, so each LiveCourseModel's own parcel methods set
 * the layout of its entries.
 */
package co.valmera.app.data.model.liveClasses.courseList

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseListModel() : Parcelable {
    @Expose
    @SerializedName("list")
    var liveCourseListModel: ArrayList<LiveCourseModel>? = null

    constructor(parcel: Parcel) : this() {
        // Rebuilds each entry through LiveCourseModel.CREATOR; a null list written by
        // writeTypedList comes back as null.
        liveCourseListModel = parcel.createTypedArrayList(LiveCourseModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(liveCourseListModel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseListModel> {
        override fun createFromParcel(parcel: Parcel): CourseListModel {
            return CourseListModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseListModel?> {
            return arrayOfNulls(size)
        }
    }

}
