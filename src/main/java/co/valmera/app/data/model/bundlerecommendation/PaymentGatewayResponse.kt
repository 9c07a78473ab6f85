/*
 * Carries a payment gateway's transaction result, with each nullable string filled from the JSON
 * key named in its SerializedName, and can be passed between Android components as a Parcelable.
 * writeToParcel writes the seven strings one after another, and CREATOR reads them back in the
 * same order into the constructor's positional parameters. Null strings survive the round trip.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentGatewayResponse(@SerializedName("resp_code") val respCode: String? = null,
                                  @SerializedName("rrn") val rrn: String? = null,
                                  @SerializedName("created") val created: String? = null,
                                  @SerializedName("epg_txn_id") val epgTxnId: String? = null,
                                  @SerializedName("resp_message") val respMessage: String? = null,
                                  @SerializedName("auth_id_code") val authIdCode: String? = null,
                                  @SerializedName("txn_id") val txnId: String? = null): Parcelable {

    /**
     * The write order is the parcel layout. Adding or moving a property means changing
     * createFromParcel in the same place, or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(respCode)
        parcel.writeString(rrn)
        parcel.writeString(created)
        parcel.writeString(epgTxnId)
        parcel.writeString(respMessage)
        parcel.writeString(authIdCode)
        parcel.writeString(txnId)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentGatewayResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentGatewayResponse {
            // Strings are read by position: the first readString becomes respCode and the seventh
            // becomes txnId, the same order as writeToParcel.
            return PaymentGatewayResponse(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        /**
         * The slots start out null until the framework fills them.
         */
        override fun newArray(size: Int): Array<PaymentGatewayResponse?> {
            return arrayOfNulls(size)
        }
    }
}
