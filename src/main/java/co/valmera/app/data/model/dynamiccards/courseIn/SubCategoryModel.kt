/*
 * Carries two optional add flags, an edit screen name and an optional list of CategoryItem
 * records, filled by Gson and parcelled field by field. The Booleans and the list put a presence
 * int ahead of their data, and the string relies on writeString's own null handling. The private
 * constructor reads everything back in exactly the order writeToParcel writes it.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SubCategoryModel(
    @SerializedName(value = "addCategory")
    val addCategory: Boolean? = null,

    @SerializedName(value = "addSubCategory")
    val addSubCategory: Boolean? = null,
    @SerializedName(value = "editScreenName")
    val editScreenName: String? = null,
    @SerializedName(value = "subCategoryList")
    val subCategoryList: ArrayList<CategoryItem>? = null
): Parcelable {
    private constructor(parcel: Parcel) : this(
        if(parcel.readInt() ==0) null else parcel.readInt() !=0,
        if(parcel.readInt() ==0) null else parcel.readInt() !=0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<CategoryItem>(size).apply {
                for (i in 0 until size) {
                    add(CategoryItem.CREATOR.createFromParcel(parcel))
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by a 0/1 presence flag
        if (addCategory==null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (addCategory==true) 1 else 0)
        }
        if (addSubCategory==null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (addSubCategory==true) 1 else 0)
        }
        parcel.writeString(editScreenName)
        // Example: with addCategory true, addSubCategory null, a name and two items, the parcel
        // holds 1, 1, 0, the string, 1, 2, and then two item records.
        parcel.writeInt(if (subCategoryList == null) 0 else 1)
        if (subCategoryList != null) {
            parcel.writeInt(subCategoryList.size)
            subCategoryList.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubCategoryModel> {
        override fun createFromParcel(parcel: Parcel): SubCategoryModel {
            return SubCategoryModel(parcel)
        }

        override fun newArray(size: Int): Array<SubCategoryModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SubCategoryModel> = Creator()
    }
}
