/*
 * Wraps a PurchaseCourseDataModel under the JSON key "data" on top of the shared
 * GraphQLBaseResponseModel fields. Unlike OnboardingProcessModel, its parcel holds the base fields
 * first and the data after them.
 */
package co.valmera.app.data.model.dynamiccards.purchaseCourse

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PurchaseCourseResponseModel() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName(value = "data")
    var data:PurchaseCourseDataModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base fields go before data here, and the constructor calls readBaseFields before
        // reading data. Changing one order without the other would misalign the reads.
        super.writeToParcel(parcel, flags)
        // writeParcelable writes a null marker when data is null, and readParcelable then returns
        // null.
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PurchaseCourseResponseModel> {
        override fun createFromParcel(parcel: Parcel): PurchaseCourseResponseModel {
            return PurchaseCourseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseCourseResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(PurchaseCourseDataModel::class.java.classLoader)
    }
}
