/*
 * One profile tab with its names, category, order, active flag, filters and sub-tabs, loaded by
 * Gson and carried between components as a Parcelable. In the parcel, tabName and tabNameToShow
 * come first, then the three ints, then filters and sub-tabs through their own creators. The
 * Parcel constructor and writeToParcel must stay in step. webEngageEventName is never written to
 * the parcel, so a restored Tab has it null.
 */
package co.valmera.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Tab() : Parcelable {
    @SerializedName("tabName")
    @Expose
    var tabName:String?=null

    /**
     * Read from the JSON key "weEventName". The private setter leaves Gson as the only writer.
     */
    @SerializedName("weEventName")
    @Expose
    var webEngageEventName:String?=null
        private set


    @SerializedName("tabCategory")
    @Expose
    var tabCategory=-1

    @SerializedName("order")
    @Expose
    var order = -1

    @SerializedName("tabNameToShow")
    @Expose
    var tabNameToShow:String?=null

    @SerializedName("filters")
    @Expose
    var filters: ArrayList<SubTabFilter>? = ArrayList()

    @SerializedName("subTabs")
    @Expose
    var subTabs: ArrayList<SubTabs>? = ArrayList()

    @SerializedName("isActive")
    @Expose
    var isActive = -1

    constructor(parcel: Parcel) : this() {
        tabName = parcel.readString()
        tabNameToShow = parcel.readString()
        tabCategory = parcel.readInt()
        order = parcel.readInt()
        isActive = parcel.readInt()
        filters = parcel.createTypedArrayList(SubTabFilter.CREATOR)
        subTabs = parcel.createTypedArrayList(SubTabs.CREATOR)
    }

    /**
     * Prints only tabName and the three ints. The display name, the event name, the filters and
     * the sub-tabs are left out.
     */
    override fun toString(): String {
        return "Tab(tabName=$tabName, tabCategory=$tabCategory, order=$order, isActive=$isActive)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tabName)
        parcel.writeString(tabNameToShow)
        parcel.writeInt(tabCategory)
        parcel.writeInt(order)
        parcel.writeInt(isActive)
        parcel.writeTypedList(filters)
        parcel.writeTypedList(subTabs)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<Tab> {
        override fun createFromParcel(parcel: Parcel): Tab {
            return Tab(parcel)
        }

        override fun newArray(size: Int): Array<Tab?> {
            return arrayOfNulls(size)
        }
    }
}
