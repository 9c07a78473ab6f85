/*
 * Wraps the inline-video card that a GraphQL response carries under its data key, for Gson parsing
 * and for Parcelable transfer. The parcel holds only that one nested object: writeToParcel writes
 * it and the parcel constructor reads it back.
 */
package co.valmera.app.data.model.dynamiccards.inlineVideo

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import co.valmera.app.data.model.dynamiccards.LiveClassResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InlineVideoResponseModel() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: InlineVideoModel? = null

    companion object CREATOR : Parcelable.Creator<InlineVideoResponseModel> {
        override fun createFromParcel(parcel: Parcel): InlineVideoResponseModel {
            return InlineVideoResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<InlineVideoResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(LiveClassResponse::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null data is written as a null marker and reads back as null.
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
