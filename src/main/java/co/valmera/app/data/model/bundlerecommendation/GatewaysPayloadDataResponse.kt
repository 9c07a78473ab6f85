/*
 * Carries a default gateway code, a showModal number and an optional list of GatewayMethodModel
 * entries, filled by Gson and moved between Android components as a Parcelable. Every field goes
 * into the parcel in a fixed order and is read back in that same order. Each nullable field sits
 * behind a 0/1 flag. List elements are written inline, so their count must come before them.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GatewaysPayloadDataResponse(
    @SerializedName("defaultGatewayCode")
    val defaultGatewayCode: String? = null,
    @SerializedName("showModal")
    val showModal: Int? = -1,
    @SerializedName("methods")
    val methods: ArrayList<GatewayMethodModel>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(defaultGatewayCode)
        // Nullable values are written as a presence flag followed by the value
        val showModal = this.showModal
        if (showModal == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(showModal)
        }
        val methods = this.methods
        if (methods == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count tells createFromParcel how many GatewayMethodModel records follow. For
            // example, two methods give flag 1, count 2, then 2×4 strings.
            parcel.writeInt(methods.size)
            for (model in methods) {
                model.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GatewaysPayloadDataResponse> {
        override fun createFromParcel(parcel: Parcel): GatewaysPayloadDataResponse {
            val defaultGatewayCode = parcel.readString()
            // Two reads happen here: the flag, then the value only if the flag is nonzero. An
            // explicit null showModal therefore stays null rather than becoming -1.
            val showModal = if (parcel.readInt() == 0) null else parcel.readInt()
            var methods: ArrayList<GatewayMethodModel>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // The list is presized to the count read from the parcel. A count of 0 yields an
                // empty list, not null.
                methods = ArrayList(size)
                for (index in 0 until size) {
                    methods.add(GatewayMethodModel.CREATOR.createFromParcel(parcel))
                }
            }
            return GatewaysPayloadDataResponse(defaultGatewayCode, showModal, methods)
        }

        override fun newArray(size: Int): Array<GatewaysPayloadDataResponse?> {
            return arrayOfNulls(size)
        }
    }
}
