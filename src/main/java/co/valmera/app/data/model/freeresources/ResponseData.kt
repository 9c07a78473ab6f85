/*
 * Holds the test count, the test folder list and the region of a free-test response, and writes
 * them into a Parcel by hand. Each nullable field sits behind an int flag (0 null, 1 present), and
 * the private constructor reads the fields in the order of its arguments, which must match
 * writeToParcel.
 */
package co.valmera.app.data.model.freeresources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResponseData(
    @SerializedName("total")
    val total : Int? = null,

    @SerializedName("testFolderList")
    val testFolderList : ArrayList<TestFolderListItem>? = null,

    @SerializedName("region")
    val region : Region? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ResponseData>{
        override fun createFromParcel(parcel: Parcel): ResponseData {
            return ResponseData(parcel)
        }

        override fun newArray(size: Int): Array<ResponseData?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        parcel.let {
            // A 0 means total was null; otherwise the next int is the value, so total = 7 is
            // stored as 1 then 7.
            if (it.readInt() == 0) {
                null
            } else {
                it.readInt()
            }
        },
        parcel.let {
            // presence flag, then size, then the items without per-item flags
            if (it.readInt() == 0) {
                null
            } else {
                // Size sets both the capacity and the loop count; a two-item list is stored as 1,
                // 2, item, item.
                val size = it.readInt()
                val list = ArrayList<TestFolderListItem>(size)
                for (i in 0 until size) {
                    list.add(TestFolderListItem.CREATOR.createFromParcel(it))
                }
                list
            }
        },
        parcel.readTypedObject(Region)
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (total == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(total)
        }
        if (testFolderList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(testFolderList.size)
            // Items have no per-item null flag, so every element must be non-null and is read back
            // straight through TestFolderListItem.CREATOR.
            for (item in testFolderList) {
                item.writeToParcel(dest, flags)
            }
        }
        // Region goes last, with writeTypedObject's own presence flag, matching
        // readTypedObject(Region).
        dest.writeTypedObject(region, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
