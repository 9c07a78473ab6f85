/*
 * Carries a response whose "data" payload is a CourseListingCardModel, next to the fields
 * inherited from GraphQLBaseResponseModel. Parcelling writes the inherited fields first and the
 * payload second, and reading follows the same sequence.
 */
package co.valmera.app.data.model.dynamiccards.CourseListingCard

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class CourseListingCardBaseResponseModel() : GraphQLBaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: CourseListingCardModel? = null

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable<CourseListingCardModel>(CourseListingCardModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // A null payload is written as a null marker, so readParcelable in the Parcel constructor
        // gives back null rather than an empty model.
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseListingCardBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): CourseListingCardBaseResponseModel {
            return CourseListingCardBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseListingCardBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
