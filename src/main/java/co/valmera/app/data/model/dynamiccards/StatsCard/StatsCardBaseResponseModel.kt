/*
 * Wraps a GraphQL response whose data payload is a StatsCardModel. The payload is filled from JSON
 * through the Gson annotations and passed between Android components as a Parcelable, and the
 * CREATOR companion rebuilds it through the Parcel constructor.
 */
package co.valmera.app.data.model.dynamiccards.StatsCard

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatsCardBaseResponseModel() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: StatsCardModel? = null

    constructor(parcel: Parcel) : this() {
        // Base fields are read first because writeToParcel lets super write before data; swapping
        // the order would misread every value after it.
        readBaseFields(parcel)
        data = parcel.readParcelable(StatsCardModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatsCardBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): StatsCardBaseResponseModel {
            return StatsCardBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<StatsCardBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
