/*
 * Represents one live course as Gson reads it: a subscriber count, an id, a name and an isSelected
 * Int, all nullable. writeToParcel and the Parcel constructor handle the four fields in the same
 * order. The Int fields go through writeValue and readValue so that a null survives the round
 * trip.
 */
package co.valmera.app.data.model.liveClasses.courseList

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveCourseModel() : Parcelable {

    @SerializedName("subscribers")
    @Expose
    var subscribers: Int? = null

    /**
     * Filled from either "courseId" or "id"; when both keys appear, the value Gson reads last is
     * kept.
     */
    @SerializedName(value = "courseId", alternate = ["id"])
    @Expose
    var courseId: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("isSelected")
    @Expose
    var isSelected: Int? = null

    constructor(parcel: Parcel) : this() {
        // readValue gives back a boxed Integer or null, and the safe cast turns any other type
        // into null.
        subscribers = parcel.readValue(Int::class.java.classLoader) as? Int
        courseId = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        isSelected = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(subscribers)
        parcel.writeValue(courseId)
        parcel.writeString(name)
        parcel.writeValue(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveCourseModel> {
        override fun createFromParcel(parcel: Parcel): LiveCourseModel {
            return LiveCourseModel(parcel)
        }

        override fun newArray(size: Int): Array<LiveCourseModel?> {
            return arrayOfNulls(size)
        }
    }

}
