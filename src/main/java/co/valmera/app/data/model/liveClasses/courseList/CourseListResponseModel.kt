/*
 * Models the response envelope: Gson fills the course list from "data" and two strings from
 * "message" and "status". writeToParcel writes the nested list, then message, then status. The
 * Parcel constructor reads them back in that same order, and the two must stay in step.
 */
package co.valmera.app.data.model.liveClasses.courseList

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseListResponseModel() : Parcelable {
    @Expose
    @SerializedName("data")
    var courseListModel: CourseListModel? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    constructor(parcel: Parcel) : this() {
        // The class loader lets the nested CREATOR be found; a null written by writeParcelable
        // reads back as null.
        courseListModel = parcel.readParcelable(CourseListModel::class.java.classLoader)
        message = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(courseListModel, flags)
        parcel.writeString(message)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseListResponseModel> {
        override fun createFromParcel(parcel: Parcel): CourseListResponseModel {
            return CourseListResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseListResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
