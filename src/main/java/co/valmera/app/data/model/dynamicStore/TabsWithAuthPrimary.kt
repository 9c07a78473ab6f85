/*
 * Models the data payload of the store tabs response. withAuth holds the list of store tabs, and
 * deeplink sits beside it. Both types are Parcelable. Each writeToParcel has a matching Parcel
 * constructor that reads the same values in the same order, and the nested parcels are read back
 * through their class loaders or CREATOR objects.
 */
package co.valmera.app.data.model.dynamicStore

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TabsWithAuthPrimary() : Parcelable {
    @SerializedName("withAuth")
    @Expose
    var withAuth: TabsWithAuth? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

    class TabsWithAuth() : Parcelable {
        @SerializedName("storeTabs")
        @Expose
        var storeTabs: ArrayList<DynamicStoreTabsModel>? = ArrayList()
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList stores the count followed by each tab, or -1 for a null list.
            // createTypedArrayList below reverses this.
            parcel.writeTypedList(storeTabs)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TabsWithAuth> {
            override fun createFromParcel(parcel: Parcel): TabsWithAuth {
                return TabsWithAuth(parcel)
            }

            override fun newArray(size: Int): Array<TabsWithAuth?> {
                return arrayOfNulls(size)
            }
        }

        constructor(parcel: Parcel) : this() {
            storeTabs = parcel.createTypedArrayList(DynamicStoreTabsModel.CREATOR)
        }
    }

    /**
     * withAuth is written before deeplink, and the Parcel constructor must read them in that same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(withAuth, flags)
        parcel.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TabsWithAuthPrimary> {
        override fun createFromParcel(parcel: Parcel): TabsWithAuthPrimary {
            return TabsWithAuthPrimary(parcel)
        }

        override fun newArray(size: Int): Array<TabsWithAuthPrimary?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        // Each nested object is read with its own class's loader, so its CREATOR can be found.
        withAuth = parcel.readParcelable(TabsWithAuth::class.java.classLoader)
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
    }
}
