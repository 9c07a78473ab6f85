/*
 * Carries a library item both from Gson and through a Parcel. Every field is nullable, because a
 * folder and a test fill different fields. The Parcel round trip keeps nulls, so an unset count
 * comes back as null and not as 0.
 */
package co.valmera.app.data.model.freeresources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A test or folder of the test library that can be imported (type "folder" for a folder): a folder
 * counts its sub-folders and tests; a free test carries its attempts, test type and time window.
 */
class TestFolderListItem() : Parcelable {

    /**
     * Only a type of "folder" marks a folder. Any other value, or null, is treated as a test
     * entry.
     */
    @SerializedName("id") var id: String? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("type") var type: String? = null
    @SerializedName("folderCount") var folderCount: Int? = null
    @SerializedName("testCount") var testCount: Int? = null
    @SerializedName("noOfAttempts") var noOfAttempts: Int? = null
    @SerializedName("typeOfTest") var typeOfTest: Int? = null
    @SerializedName("epochStartTime") var epochStartTime: String? = null
    @SerializedName("epochEndTime") var epochEndTime: String? = null

    /**
     * Reads in the same order writeToParcel writes: three strings, four boxed ints, then the two
     * epoch strings. Moving one field on only one side shifts all the others.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        type = parcel.readString()
        // readValue pairs with writeValue, which writes a null marker for null. So a missing count
        // comes back as null, and "as?" gives null for anything that is not an Int.
        folderCount = parcel.readValue(Int::class.java.classLoader) as? Int
        testCount = parcel.readValue(Int::class.java.classLoader) as? Int
        noOfAttempts = parcel.readValue(Int::class.java.classLoader) as? Int
        typeOfTest = parcel.readValue(Int::class.java.classLoader) as? Int
        epochStartTime = parcel.readString()
        epochEndTime = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(type)
        dest.writeValue(folderCount)
        dest.writeValue(testCount)
        dest.writeValue(noOfAttempts)
        dest.writeValue(typeOfTest)
        dest.writeString(epochStartTime)
        dest.writeString(epochEndTime)
    }

    override fun describeContents(): Int = 0

    /**
     * A companion object named CREATOR gives the class the static CREATOR field that Android uses
     * to unparcel it.
     */
    companion object CREATOR : Parcelable.Creator<TestFolderListItem> {
        override fun createFromParcel(parcel: Parcel) = TestFolderListItem(parcel)
        override fun newArray(size: Int): Array<TestFolderListItem?> = arrayOfNulls(size)
    }
}
