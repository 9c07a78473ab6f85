/*
 * Holds one test section's name, ids and marks, filled by Gson from JSON and passed between
 * Android components as a Parcel. The Parcel constructor must read the five fields in the order
 * writeToParcel writes them, since a Parcel holds no field names.
 */
package co.valmera.app.data.model.tests

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TestSections() : Parcelable {

    constructor(parcel: Parcel) : this() {
        // id is always written as a non-null Int, so the hard cast holds, while the marks use as?
        // because they may have been written as null.
        id = parcel.readValue(Int::class.java.classLoader) as Int
        sectionName = parcel.readString()
        sectionId = parcel.readString()
        maxMarks = parcel.readValue(Double::class.java.classLoader) as? Double
        scoredMarks = parcel.readValue(Double::class.java.classLoader) as? Double
    }


    @Expose
    @SerializedName("id")
    var id: Int = -1

    @Expose
    @SerializedName("sectionName")
    var sectionName: String? = null

    @Expose
    @SerializedName(value = "sectionId", alternate = ["_id"])
    var sectionId: String? = null

    @Expose
    @SerializedName("maxMarks")
    var maxMarks: Double? = null

    @Expose
    @SerializedName("scoredMarks")
    var scoredMarks: Double? = null


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(sectionName)
        parcel.writeString(sectionId)
        parcel.writeValue(maxMarks)
        parcel.writeValue(scoredMarks)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TestSections> {
        override fun createFromParcel(parcel: Parcel): TestSections {
            return TestSections(parcel)
        }

        override fun newArray(size: Int): Array<TestSections?> {
            return arrayOfNulls(size)
        }
    }
}
