/*
 * Maps a category listing made of a total count plus categories. Each category has its
 * subcategories as NameId entries, a course count and a deeplink. Each CategoryResponse also
 * serves as a Selectable item, with a local selected flag. It can be parcelled, but only its id
 * and name are written to the Parcel.
 */
package co.valmera.app.data.model.videostore.categories

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.Selectable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryResponseModel {
    @Expose
    @SerializedName(value = "catGroupedWithSubcat")
    var categories: ArrayList<CategoryResponse>? = null

    @Expose
    @SerializedName(value = "totalCount")
    var totalCount: Int? = -1

    class CategoryResponse : Selectable {

        @Expose
        @SerializedName(value = "courseCount")
        var courseCount: Int = 0

        @Expose
        @SerializedName(value = "deeplink")
        var deeplink: DeeplinkModel? = null

        var selected: Boolean = false

        @Expose
        @SerializedName(value = "id")
        var id: Int? = -1

        @Expose
        @SerializedName(value = "name")
        var name: String? = ""

        @Expose
        @SerializedName(value = "subCat")
        var subCat: ArrayList<NameId>? = ArrayList()

        @Expose
        @SerializedName(value = "parentId")
        var parentId : Int? = -1

        /**
         * Reads id, then name, in the order writeToParcel writes them. Every other field keeps its
         * initializer, so selected comes back false and parentId -1.
         */
        constructor(parcel: Parcel) {
            id = parcel.readValue(Int::class.java.classLoader) as? Int
            name = parcel.readString()
        }

        /**
         * A null id gives the string "null", not an empty string.
         */
        override fun getItemId(): String {
            return id.toString()
        }

        override fun getItemName(): String? {
            return name
        }

        override fun isSelected(): Boolean {
            return selected
        }

        fun setItemId(itemId: String?) {
            this.id = itemId!!.toInt()
        }

        override fun setIsSelected(isSelected: Boolean) {
            selected = isSelected
        }

        /**
         * Two categories are equal when both id and parentId match, with null equal to null. Name,
         * subCat and selected are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CategoryResponse) return false
            if (id != other.id) return false
            if (parentId != other.parentId) return false
            return true
        }

        /**
         * Uses the same two fields as equals, counting null as 0. For example, id 3 and parentId 1
         * give 31*3+1 = 94.
         */
        override fun hashCode(): Int {
            var result = id ?: 0
            result = 31 * result + (parentId ?: 0)
            return result
        }

        override fun toString(): String {
            return name ?: ""
        }

        constructor()

        companion object CREATOR : Parcelable.Creator<CategoryResponse> {
            override fun createFromParcel(parcel: Parcel): CategoryResponse {
                return CategoryResponse(parcel)
            }

            override fun newArray(size: Int): Array<CategoryResponse?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(name)
        }
    }
}
