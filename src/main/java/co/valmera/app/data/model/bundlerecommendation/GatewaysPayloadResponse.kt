/*
 * Extends BaseResponseModel with a Gson-mapped data field of type GatewaysPayloadData. Its parcel
 * form is one int: writeToParcel writes 1, and createFromParcel reads that int and returns a new
 * instance whose fields keep their defaults.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.SerializedName

class GatewaysPayloadResponse : BaseResponseModel(), Parcelable {
    @SerializedName("data")
    var data:GatewaysPayloadData?=null

    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeInt(1)
    }
    companion object CREATOR : Parcelable.Creator<GatewaysPayloadResponse> {
        override fun createFromParcel(parcel: Parcel): GatewaysPayloadResponse {
            parcel.readInt()
            return GatewaysPayloadResponse()
        }

        override fun newArray(size: Int): Array<GatewaysPayloadResponse?> {
            return arrayOfNulls<GatewaysPayloadResponse>(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }
}
