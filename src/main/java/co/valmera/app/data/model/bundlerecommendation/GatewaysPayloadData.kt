/*
 * Wraps an optional GatewaysPayloadDataResponse under the JSON key "response". It is parcelled as
 * an int flag, 0 for null and 1 otherwise, followed by the nested object's own fields written
 * inline.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GatewaysPayloadData(@SerializedName("response")var response:GatewaysPayloadDataResponse?=null):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag followed by the nested object
        val response = this.response
        if (response == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            response.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GatewaysPayloadData> {
        override fun createFromParcel(parcel: Parcel): GatewaysPayloadData {
            // The flag is read first. Only when it is nonzero does the nested CREATOR consume the
            // following bytes, so the reads mirror the order of writeToParcel.
            return GatewaysPayloadData(
                if (parcel.readInt() == 0) null else GatewaysPayloadDataResponse.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<GatewaysPayloadData?> {
            return arrayOfNulls(size)
        }
    }
}
