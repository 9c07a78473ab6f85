/*
 * Represents one user in a recommendation list, filled from JSON by Gson and handled as a
 * Selectable item. The selection flag has no SerializedName and is kept only in this object, read
 * and changed through isSelected and setIsSelected. writeToParcel and the parcel constructor carry
 * all seven values in the same order, with the flag stored as a byte.
 */
package co.valmera.app.data.model.videostore.recommendCourse

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.ui.base.Selectable

import java.io.Serializable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecommendUser(
    @SerializedName("id")
    @Expose
    var id: Int? = -1,
    @SerializedName("joinDate")
    @Expose
    var joinDate: String? = "",
    @SerializedName("name")
    @Expose
    var name: String? = "",
    @SerializedName("isNew")
    @Expose
    var isNew: Int? = -1,
    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = "",
    @SerializedName("mobile")
    @Expose
    var mobile: String? = "",
    private var isSelected: Boolean = false
): Selectable, Serializable {

    /**
     * A null id gives the text "null", and the default id gives "-1".
     */
    override fun getItemId(): String {
        return id.toString()
    }

    /**
     * Throws NullPointerException for a null argument and NumberFormatException for text that is
     * not an integer; "42" sets id to 42.
     */
    fun setItemId(itemId: String?) {
        id = itemId!!.toInt()
    }

    override fun getItemName(): String? {
        return name
    }

    override fun isSelected(): Boolean {
        return isSelected
    }

    override fun setIsSelected(selected: Boolean) {
        isSelected = selected
    }

    /**
     * Arguments are read in the order writeToParcel writes them and end with the selection byte,
     * which becomes true for any nonzero value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(joinDate)
        parcel.writeString(name)
        parcel.writeValue(isNew)
        parcel.writeString(imageUrl)
        parcel.writeString(mobile)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecommendUser> {
        override fun createFromParcel(parcel: Parcel): RecommendUser {
            return RecommendUser(parcel)
        }

        override fun newArray(size: Int): Array<RecommendUser?> {
            return arrayOfNulls(size)
        }
    }
}
