/*
 * Pairs a character limit with an optional list of CategoryItem records. It parcels them in a
 * fixed order: charLimit, then a presence flag, then the size and the items, and the private
 * constructor reads them back in that order.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName(value = "charLimit")
    val charLimit : Int = -1,
    @SerializedName(value = "categoryList")
    val categoryList: ArrayList<CategoryItem>? = null
): Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) null else {
            // Example: an empty but non-null list writes 1 then 0 and reads back as an empty list,
            // while null writes only 0 and reads back as null.
            val size = parcel.readInt()
            ArrayList<CategoryItem>(size).apply {
                for (i in 0 until size) {
                    add(CategoryItem.CREATOR.createFromParcel(parcel))
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(charLimit)
        // Presence flag, then size and items
        parcel.writeInt(if (categoryList == null) 0 else 1)
        if (categoryList != null) {
            parcel.writeInt(categoryList.size)
            categoryList.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
            return Data(parcel)
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Data> = Creator()
    }

}
