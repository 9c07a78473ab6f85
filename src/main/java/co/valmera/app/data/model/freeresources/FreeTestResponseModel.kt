/*
 * Holds the "data" payload of a free-test response parsed by Gson and lets it travel inside a
 * Parcel. writeToParcel and the private Parcel constructor must mirror each other, and only
 * responseData is written.
 */
package co.valmera.app.data.model.freeresources

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

data class FreeTestResponseModel(
    @SerializedName("data")
    val responseData:ResponseData? = null
) : BaseResponseModel(), Parcelable {

    companion object CREATOR : Parcelable.Creator<FreeTestResponseModel> {
        override fun createFromParcel(parcel: Parcel): FreeTestResponseModel {
            return FreeTestResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<FreeTestResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the presence flag and, if set, a ResponseData through its CREATOR, so a null payload
     * round-trips as null.
     */
    private constructor(parcel: Parcel) : this(parcel.readTypedObject(ResponseData)) {
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedObject(responseData, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
