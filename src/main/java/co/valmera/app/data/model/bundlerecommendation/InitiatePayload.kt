/*
 * Holds a request id, a service string and an optional Payload, mapped to JSON by Gson and passed
 * between Android components as a Parcelable. The two strings go first, then a 0/1 flag and, when
 * present, the Payload's own parcel fields. createFromParcel reads in exactly that order and hands
 * the nested bytes to Payload.CREATOR.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InitiatePayload(@SerializedName("requestId")var requestId:String?=null
                           ,@SerializedName("service")var service:String?=null
                           ,@SerializedName("payload")var payload:Payload?=null):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        parcel.writeString(service)
        // Presence flag followed by the nested object
        val payload = this.payload
        if (payload == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            payload.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InitiatePayload> {
        override fun createFromParcel(parcel: Parcel): InitiatePayload {
            // Kotlin evaluates these arguments left to right, so the three reads happen in the
            // order writeToParcel wrote them.
            return InitiatePayload(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Payload.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<InitiatePayload?> {
            return arrayOfNulls(size)
        }
    }
}
