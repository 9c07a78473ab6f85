/*
 * Wraps a SafetyNetResponse under the JSON key data on top of the shared GraphQL base response
 * fields, and moves both through a Parcel. On both the read and write side the base fields come
 * first and data follows.
 */
package co.valmera.app.data.model.dynamiccards.safetynet

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SafetyNetBaseResponseModel(
    @SerializedName("data")
    @Expose
    var data: SafetyNetResponse? = null
) : GraphQLBaseResponseModel() {
    /**
     * readBaseFields must run before data is read because super.writeToParcel puts the base fields
     * ahead of data; changing the order on one side only misaligns the Parcel.
     */
    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(SafetyNetResponse::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SafetyNetBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): SafetyNetBaseResponseModel {
            return SafetyNetBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<SafetyNetBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
