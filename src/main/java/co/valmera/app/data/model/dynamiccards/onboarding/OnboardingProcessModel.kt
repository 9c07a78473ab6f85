/*
 * Wraps an OnboardingModel under the JSON key "data" on top of the shared GraphQLBaseResponseModel
 * fields. The parcel holds the data first and the base fields after it, and the constructor reads
 * them back in that same order.
 */
package co.valmera.app.data.model.dynamiccards.onboarding

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnboardingProcessModel() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data:OnboardingModel? = null

    /**
     * Parcels the "data" payload, then leaves the rest to GraphQLBaseResponseModel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags the value with its type and writes the class name for a Parcelable, so
        // readValue below needs a class loader that can find OnboardingModel.
        parcel.writeValue(data)
        super.writeToParcel(parcel, flags)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnboardingProcessModel> {
        override fun createFromParcel(parcel: Parcel): OnboardingProcessModel {
            return OnboardingProcessModel(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingProcessModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        // The nullable cast lets a null data value written here come back as null.
        data = parcel.readValue(OnboardingModel::class.java.classLoader) as OnboardingModel?
        readBaseFields(parcel)
    }
}
