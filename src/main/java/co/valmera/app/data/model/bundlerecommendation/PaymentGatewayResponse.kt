package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import ls.c_2

/**
 * Parceled by hand as seven strings in declaration order; every field may be null, since
 * writeString and readString carry null through.
 */
data class PaymentGatewayResponse(@c_2("resp_code") val respCode: String? = null,
                                  @c_2("rrn") val rrn: String? = null,
                                  @c_2("created") val created: String? = null,
                                  @c_2("epg_txn_id") val epgTxnId: String? = null,
                                  @c_2("resp_message") val respMessage: String? = null,
                                  @c_2("auth_id_code") val authIdCode: String? = null,
                                  @c_2("txn_id") val txnId: String? = null): Parcelable {

    /**
     * The write order must match the read order in createFromParcel, because the parcel carries no
     * field names.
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

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentGatewayResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentGatewayResponse {
            // Arguments are read positionally, so adding or reordering a field means changing both
            // this call and writeToParcel together.
            return PaymentGatewayResponse(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<PaymentGatewayResponse?> {
            return arrayOfNulls(size)
        }
    }
}
