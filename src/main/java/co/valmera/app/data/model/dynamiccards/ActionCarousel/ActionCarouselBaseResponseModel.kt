/*
 * Wraps a GraphQL response whose data payload is an ActionCarouselModel so the whole response can
 * be passed as a Parcel. The base class fields travel first and the carousel follows, so reading
 * and writing must keep that order.
 */
package co.valmera.app.data.model.dynamiccards.ActionCarousel

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActionCarouselBaseResponseModel() : GraphQLBaseResponseModel(){

    @Expose
    @SerializedName("data")
    var data: ActionCarouselModel? = null


    constructor(parcel: Parcel) : this() {
        // Base fields must be read before data because writeToParcel calls super first; swapping
        // these steps would read the carousel from the wrong offset.
        readBaseFields(parcel)
        data = parcel.readParcelable(ActionCarouselModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActionCarouselBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): ActionCarouselBaseResponseModel {
            return ActionCarouselBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ActionCarouselBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
