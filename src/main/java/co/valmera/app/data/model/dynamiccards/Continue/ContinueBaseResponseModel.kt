/*
 * Carries a response whose payload, under the JSON key "data", is a ContinueLearningModel,
 * alongside the fields inherited from GraphQLBaseResponseModel. writeToParcel writes the inherited
 * fields and then the payload, and the Parcel constructor reads them back in that same order.
 */
package co.valmera.app.data.model.dynamiccards.Continue

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class ContinueBaseResponseModel() : GraphQLBaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: ContinueLearningModel? = null

    constructor(parcel: Parcel) : this() {
        // Must consume exactly what super.writeToParcel wrote, or the payload read next would
        // start at the wrong offset.
        readBaseFields(parcel)
        data = parcel.readParcelable<ContinueLearningModel>(ContinueLearningModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContinueBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): ContinueBaseResponseModel {
            return ContinueBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ContinueBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
