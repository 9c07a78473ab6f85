/*
 * Describes one bottom navigation tab, parsed from JSON and passed between Android components as a
 * Parcelable. The no-argument primary constructor leaves every field at its default, and Gson or
 * the Parcel constructor then fills them in. writeToParcel and the Parcel constructor must handle
 * the fields in the same order and with the same types.
 */
package co.valmera.app.data.model.tabs

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BottomTabs() : Parcelable {

    companion object CREATOR : Parcelable.Creator<BottomTabs> {
        override fun createFromParcel(parcel: Parcel): BottomTabs {
            return BottomTabs(parcel)
        }

        override fun newArray(size: Int): Array<BottomTabs?> {
            return arrayOfNulls(size)
        }
    }

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("selectedImageUrl")
    var selectedImageUrl: String? = null

    @Expose
    @SerializedName("screen")
    var screen: String? = null

    @Expose
    @SerializedName("query")
    var query: String? = null

    /**
     * Stays -1 when the key is absent, because Gson builds the object through the no-argument
     * constructor. isNew below follows the same rule.
     */
    @Expose
    @SerializedName("isHighlighted")
    var isHighlighted: Int = -1

    @Expose
    @SerializedName("isNew")
    var isNew: Int = -1

    @SerializedName("hasSearchComponent")
    var showSearchView = false

    @SerializedName("hasStoreCards")
    var hasStoreCards = false

    @SerializedName("refTabCategoryId")
    var refTabCategoryId: String? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        imageUrl = parcel.readString()
        selectedImageUrl = parcel.readString()
        screen = parcel.readString()
        query = parcel.readString()
        isHighlighted = parcel.readInt()
        isNew = parcel.readInt()
        // Booleans travel as ints: writeToParcel stores 1 or 0, and any non-zero value reads back
        // as true.
        showSearchView = parcel.readInt() != 0
        hasStoreCards = parcel.readInt() != 0
        refTabCategoryId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(selectedImageUrl)
        parcel.writeString(screen)
        parcel.writeString(query)
        parcel.writeInt(isHighlighted)
        parcel.writeInt(isNew)
        parcel.writeInt(if (showSearchView) 1 else 0)
        parcel.writeInt(if (hasStoreCards) 1 else 0)
        parcel.writeString(refTabCategoryId)
    }

    override fun describeContents(): Int {
        return 0
    }

}
