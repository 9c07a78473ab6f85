/*
 * Holds a GraphQL response whose data is a staggered text block, for Gson parsing and Parcel
 * transfer. The parent's fields are written first and data last. The Parcel constructor calls
 * readBaseFields before reading data, and that order must match, or data is decoded from the
 * parent's bytes.
 */
package co.valmera.app.data.model.dynamiccards.StaggeredText

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StaggeredTextBaseResponseModel() : GraphQLBaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: StaggeredTextModel? = null

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(StaggeredTextModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StaggeredTextBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): StaggeredTextBaseResponseModel {
            return StaggeredTextBaseResponseModel(parcel)
        }

        /**
         * Returns an empty array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<StaggeredTextBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
