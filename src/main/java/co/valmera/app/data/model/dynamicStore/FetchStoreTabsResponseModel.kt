/*
 * Wraps the GraphQL response that carries the store tabs, which Gson fills from the "data" key.
 * The only thing it sends through a parcel is data, as one nested Parcelable.
 */
package co.valmera.app.data.model.dynamicStore

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FetchStoreTabsResponseModel() : GraphQLBaseResponseModel() {

    @SerializedName("data")
    @Expose
    var data: TabsWithAuthPrimary? = null

    /**
     * Writes just data, and the Parcel constructor reads just data back. A null data writes a null
     * marker and reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FetchStoreTabsResponseModel> {
        override fun createFromParcel(parcel: Parcel): FetchStoreTabsResponseModel {
            return FetchStoreTabsResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<FetchStoreTabsResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        // The class loader lets the nested TabsWithAuthPrimary be recreated from the parcel.
        data = parcel.readParcelable(TabsWithAuthPrimary::class.java.classLoader)
    }
}
