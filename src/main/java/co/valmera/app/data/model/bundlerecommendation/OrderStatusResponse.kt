/*
 * Wraps a status string, a numeric code, a message and an OrderStatusData payload that Gson reads
 * from JSON, and makes the wrapper Parcelable.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class OrderStatusResponse() : Parcelable {

    @SerializedName("status")
    var status: String? = null
        private set

    /**
     * A val initialised to -1 with no setter, so Kotlin code cannot assign it.
     */
    @SerializedName("code")
    val code = -1

    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("data")
    var data: OrderStatusData? = null

    constructor(parcel: Parcel) : this() {
        parcel.readInt()
    }

    /**
     * Writes only a single int marker, and the Parcel constructor reads exactly one int back. The
     * stream stays aligned for whatever follows, but no field values travel through it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderStatusResponse> {
        override fun createFromParcel(parcel: Parcel): OrderStatusResponse {
            return OrderStatusResponse(parcel)
        }

        override fun newArray(size: Int): Array<OrderStatusResponse?> {
            return arrayOfNulls(size)
        }
    }

}
