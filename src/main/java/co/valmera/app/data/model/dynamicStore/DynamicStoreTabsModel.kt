/*
 * Describes one dynamic store tab, read from JSON by Gson and made Parcelable so it can be passed
 * through Android parcels. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, because parcel data carries no field names. Parent models rebuild lists of tabs
 * through CREATOR.
 */
package co.valmera.app.data.model.dynamicStore

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DynamicStoreTabsModel() : Parcelable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("cacheKey")
    @Expose
    var cacheKey: String? = null

    @SerializedName("query")
    @Expose
    var query: String? = null

    @SerializedName("refTabCategoryId")
    @Expose
    var tabCategoryId: String? = null

    @SerializedName("hasSearchComponent")
    @Expose
    var showSearch: Boolean = false

    @SerializedName("filterQuery")
    @Expose
    var filterQuery: String? = null

    @SerializedName("tabType")
    @Expose
    var tabType: String? = null

    @SerializedName("order")
    @Expose
    var order: String? = null

    @SerializedName("slug")
    @Expose
    var slug: String? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: String? = null

    /**
     * Every field that is written here must be read back by the Parcel constructor, in this exact
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(cacheKey)
        parcel.writeString(query)
        parcel.writeString(tabCategoryId)
        // Parcel has no boolean write here, so the flag is stored as a byte: true becomes 1 and
        // false becomes 0.
        parcel.writeByte(if (showSearch) 1 else 0)
        parcel.writeString(filterQuery)
        parcel.writeString(tabType)
        parcel.writeString(order)
        parcel.writeString(slug)
        parcel.writeString(deeplink)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, so the companion object
     * carries that name.
     */
    companion object CREATOR : Parcelable.Creator<DynamicStoreTabsModel> {
        override fun createFromParcel(parcel: Parcel): DynamicStoreTabsModel {
            return DynamicStoreTabsModel(parcel)
        }

        override fun newArray(size: Int): Array<DynamicStoreTabsModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Any mismatch would put values
     * into the wrong properties.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        cacheKey = parcel.readString()
        query = parcel.readString()
        tabCategoryId = parcel.readString()
        // Any nonzero byte counts as true, so the 1 written for true reads back as true.
        showSearch = parcel.readByte() != 0.toByte()
        filterQuery = parcel.readString()
        tabType = parcel.readString()
        order = parcel.readString()
        slug = parcel.readString()
        deeplink = parcel.readString()
    }
}
