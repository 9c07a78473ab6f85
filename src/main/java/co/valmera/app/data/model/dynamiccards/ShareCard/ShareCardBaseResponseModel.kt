/*
 * Wraps a share card as the data of a GraphQL response for Gson parsing and Parcel transfer.
 * writeToParcel emits the parent's fields before data, and the Parcel constructor reads the base
 * fields before data. The two sequences must stay in step, or data is read from the wrong
 * position.
 */
package co.valmera.app.data.model.dynamiccards.ShareCard

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ShareCardBaseResponseModel() : GraphQLBaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: ShareCardModel? = null

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(ShareCardModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the class's static CREATOR field when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ShareCardBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): ShareCardBaseResponseModel {
            return ShareCardBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ShareCardBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
