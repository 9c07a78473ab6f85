/*
 * Holds one gateway method entry read from JSON by Gson and carries it through Android parcels as
 * four nullable strings. A parcel stores no field names, so writeToParcel and
 * CREATOR.createFromParcel must keep the same field order. A null string comes back as null.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GatewayMethodModel(
    @SerializedName("methodCode")
    val methodCode: String? = null,
    @SerializedName("methodName")
    val methodName: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("gatewayCode")
    val gatewayCode: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(methodCode)
        parcel.writeString(methodName)
        parcel.writeString(imageUrl)
        parcel.writeString(gatewayCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the four strings in declaration order to match writeToParcel.
     * GatewaysPayloadDataResponse calls this once for each list entry.
     */
    companion object CREATOR : Parcelable.Creator<GatewayMethodModel> {
        override fun createFromParcel(parcel: Parcel): GatewayMethodModel {
            return GatewayMethodModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GatewayMethodModel?> {
            return arrayOfNulls(size)
        }
    }
}
