/*
 * Holds a gateway reference and id with two nested payload objects, read from JSON and passed
 * between Android components as a Parcelable. Any of the four values may be null. So writeToParcel
 * writes an int flag before each one and writes the value only when it is present.
 * createFromParcel reads each flag to decide whether a value follows. Both ids default to -1 when
 * not supplied.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SignedPayloadData(@SerializedName("gatewayRefId") val gatewayRefId: Long? = -1,
                             @SerializedName("gatewayId") val gatewayId: Int? = -1,
                             @SerializedName("payload") val payload: Payload? = null,
                             @SerializedName("initiatePayload") val initiatePayload: InitiatePayload? = null): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each value is preceded by a presence flag (0 = null, 1 = present)
        parcel.writeInt(if (gatewayRefId == null) 0 else 1); gatewayRefId?.let { parcel.writeLong(it) }
        // A null gatewayId writes only a 0. The reader sees 0 and skips readInt, so the next flag
        // stays aligned.
        parcel.writeInt(if (gatewayId == null) 0 else 1); gatewayId?.let { parcel.writeInt(it) }
        // The nested object writes its own fields right after its flag. Its CREATOR must read back
        // exactly those fields, or every later value shifts.
        parcel.writeInt(if (payload == null) 0 else 1); payload?.writeToParcel(parcel, flags)
        parcel.writeInt(if (initiatePayload == null) 0 else 1); initiatePayload?.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignedPayloadData> {
        override fun createFromParcel(parcel: Parcel): SignedPayloadData {
            // Arguments are evaluated left to right, so each flag read is followed at once by the
            // read of its value, as in the write order.
            return SignedPayloadData(
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else Payload.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else InitiatePayload.CREATOR.createFromParcel(parcel)
                )
        }

        override fun newArray(size: Int): Array<SignedPayloadData?> {
            return arrayOfNulls(size)
        }
    }
}
