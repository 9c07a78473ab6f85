/*
 * Describes one course category with a numeric id, level, parent id and selection state, parsed by
 * Gson and parcelled by hand. Each nullable Int travels as a presence flag followed by its value,
 * and the three strings travel through writeString. writeToParcel and createFromParcel share one
 * order.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryItem(
    @SerializedName("id") var id: Int? = -1,

    @SerializedName("name") val name: String? = null,

    @SerializedName("iconUrl") val iconUrl: String? = null,

    @SerializedName("courseCount") val courseCount: String? = null,

    @SerializedName("level") val level: Int? = -1,

    @SerializedName("parentId") var parentId: Int? = -1,

    @SerializedName("isSelected") var isSelected: Int? = -1

) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, parcelType: Int) {
        // Each nullable Int is written as a presence flag followed by its value
        val id = this.id
        // Example: id = 7 writes 1 then 7, while id = null writes only 0, so the reader must not
        // consume a value after a 0.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeString(courseCount)
        val level = this.level
        if (level == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(level)
        }
        val parentId = this.parentId
        if (parentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(parentId)
        }
        val isSelected = this.isSelected
        if (isSelected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isSelected)
        }
    }

    companion object CREATOR : Parcelable.Creator<CategoryItem> {
        override fun createFromParcel(parcel: Parcel): CategoryItem {
            // Arguments run left to right, and each flag read decides whether the next int is
            // read, so these seven expressions mirror the write order.
            return CategoryItem(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CategoryItem?> = arrayOfNulls(size)
    }
}
