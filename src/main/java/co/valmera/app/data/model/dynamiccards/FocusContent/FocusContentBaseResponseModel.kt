/*
 * Holds a GraphQL response whose "data" object Gson maps into a FocusContentModel, alongside the
 * fields inherited from GraphQLBaseResponseModel. The CREATOR companion rebuilds it from a Parcel.
 */
package co.valmera.app.data.model.dynamiccards.FocusContent

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FocusContentBaseResponseModel() : GraphQLBaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: FocusContentModel? = null

    /**
     * The inherited fields come first, matching writeToParcel, which calls super before writing
     * data. Reordering either side would make data read the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(FocusContentModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FocusContentBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): FocusContentBaseResponseModel {
            return FocusContentBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<FocusContentBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
