/*
 * Wraps the newer live-classes card that a GraphQL response carries under data, for Gson parsing
 * and Parcelable transfer. The parcel holds only that nested object, which the parcel constructor
 * rebuilds using LiveClassesModelNew's class loader.
 */
package co.valmera.app.data.model.dynamiccards.liveClasses

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.SerializedName

class LiveClassesNewResponseModel() : GraphQLBaseResponseModel() {

    @SerializedName("data")
    var data: LiveClassesModelNew? = null

    companion object CREATOR : Parcelable.Creator<LiveClassesNewResponseModel> {
        override fun createFromParcel(parcel: Parcel): LiveClassesNewResponseModel {
            return LiveClassesNewResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<LiveClassesNewResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(LiveClassesModelNew::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null data writes a null marker and reads back as null.
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
