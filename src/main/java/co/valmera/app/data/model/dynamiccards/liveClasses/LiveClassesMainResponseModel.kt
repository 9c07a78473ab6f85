/*
 * Wraps the live-classes card that a GraphQL response carries under data, for Gson parsing and for
 * Parcelable transfer. writeToParcel writes only the nested data object, and the parcel
 * constructor reads that one object back.
 */
package co.valmera.app.data.model.dynamiccards.liveClasses

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import co.valmera.app.data.model.dynamiccards.LiveClassResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveClassesMainResponseModel() : GraphQLBaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: LiveClassesModel? = null

    /**
     * Named CREATOR so that Android's parcel reading code can find it to rebuild single instances
     * and arrays.
     */
    companion object CREATOR : Parcelable.Creator<LiveClassesMainResponseModel> {
        override fun createFromParcel(parcel: Parcel): LiveClassesMainResponseModel {
            return LiveClassesMainResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<LiveClassesMainResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(LiveClassResponse::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
