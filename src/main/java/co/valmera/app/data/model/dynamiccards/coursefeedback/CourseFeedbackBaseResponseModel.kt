/*
 * Holds a GraphQL response and lets Gson map its "data" JSON object to a CourseFeedbackModel. The
 * whole response can move through an Android Parcel: the base class's fields go in first, then the
 * nested model, and the Parcel constructor reads them back in that same order.
 */
package co.valmera.app.data.model.dynamiccards.coursefeedback

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseFeedbackBaseResponseModel() : GraphQLBaseResponseModel() {

    @SerializedName("data")
    @Expose
    var data: CourseFeedbackModel? = null

    constructor(parcel: Parcel) : this() {
        // This must consume exactly what super.writeToParcel wrote, because data is read straight
        // after it.
        readBaseFields(parcel)
        data = parcel.readParcelable(CourseFeedbackModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseFeedbackBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): CourseFeedbackBaseResponseModel {
            return CourseFeedbackBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseFeedbackBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
