/*
 * Wraps a server reply whose data, message, status and code come from JSON; message and status can
 * only be set inside the class. Parceling writes a single int. Reading it back returns a new
 * instance with data, message and status null and code -1.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SignedPayloadResponse : Parcelable {
    @SerializedName("data") var data: SignedPayloadData? = null
    @SerializedName("message") var message: String? = null
        private set
    @SerializedName("status") var status: String? = null
        private set
    @SerializedName("code") val code: Int = -1

    // Only a marker is parceled; the fields are not carried over
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignedPayloadResponse> {
        override fun createFromParcel(parcel: Parcel): SignedPayloadResponse {
            // Consumes the marker so the read position matches what writeToParcel wrote.
            parcel.readInt()
            return SignedPayloadResponse()
        }

        override fun newArray(size: Int): Array<SignedPayloadResponse?> {
            return arrayOfNulls(size)
        }
    }

}
