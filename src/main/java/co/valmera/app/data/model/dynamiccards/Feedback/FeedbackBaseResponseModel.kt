/*
 * Carries a response whose "data" payload is a FeedbackModel, beside the fields inherited from
 * GraphQLBaseResponseModel, and sends both through a Parcel with the inherited fields first.
 */
package co.valmera.app.data.model.dynamiccards.Feedback

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class FeedbackBaseResponseModel() : GraphQLBaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data : FeedbackModel?=null

    constructor(parcel: Parcel) : this() {
        // Has to run before the payload read, mirroring super.writeToParcel running before
        // writeParcelable.
        readBaseFields(parcel)
        data = parcel.readParcelable<FeedbackModel>(FeedbackModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedbackBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): FeedbackBaseResponseModel {
            return FeedbackBaseResponseModel(parcel)
        }

        /**
         * Returns an array of null slots of the requested size, which the framework fills when
         * reading an array of these responses.
         */
        override fun newArray(size: Int): Array<FeedbackBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
