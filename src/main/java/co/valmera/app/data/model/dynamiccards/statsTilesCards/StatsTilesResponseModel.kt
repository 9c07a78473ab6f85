/*
 * Wraps a StatsTilesData under the GraphQL "data" key and extends the shared base response.
 * Parceling writes the base fields first and the payload after them, so the Parcel constructor
 * calls readBaseFields before it reads data.
 */
package co.valmera.app.data.model.dynamiccards.statsTilesCards

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.SerializedName

class StatsTilesResponseModel() : GraphQLBaseResponseModel() {
    @SerializedName("data")
    var data: StatsTilesData? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(StatsTilesData::class.java.classLoader)
    }

    /**
     * The class declares its own CREATOR, so unparcelling yields a StatsTilesResponseModel that
     * keeps its data field.
     */
    companion object CREATOR : Parcelable.Creator<StatsTilesResponseModel> {
        override fun createFromParcel(parcel: Parcel): StatsTilesResponseModel {
            return StatsTilesResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<StatsTilesResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
