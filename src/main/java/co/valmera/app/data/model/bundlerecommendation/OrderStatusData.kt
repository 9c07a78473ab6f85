/*
 * Holds order status data that Gson maps from JSON: gateway identifiers, a payment link, a gateway
 * code, an amount, an order id and a nested PaymentGatewayResponse. It also writes itself to an
 * Android Parcel by hand. writeToParcel and the Parcel constructor walk the fields in the same
 * fixed order, so adding, removing or reordering a field means changing both together.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The -1 defaults apply only when a caller leaves those arguments out. The Parcel constructor
 * passes null explicitly for a 0 flag, so a null gatewayRefId comes back as null, not -1.
 */
data class OrderStatusData(

    @SerializedName("gatewayRefId")
    val gatewayRefId: Long? = -1L,

    @SerializedName("gatewayId")
    val gatewayId: Int? = -1,

    @SerializedName("gatewayOrderId")
    val gatewayOrderId: String? = null,

    @SerializedName("paymentLink")
    val paymentLink: String? = null,

    @SerializedName("gatewayCode")
    val gatewayCode: String? = null,

    @SerializedName("amount")
    val amount: Double? = null,

    @SerializedName("order_id")
    val orderId: String? = null,

    @SerializedName("payment_gateway_response")
    val paymentGatewayResponse: PaymentGatewayResponse? = null

) : Parcelable {
    // Nullable values are preceded by an int flag: 0 for null, 1 when a value follows
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        if (parcel.readInt() != 0) PaymentGatewayResponse.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    /**
     * Mirrors the Parcel constructor field for field. Long, Int, Double and the nested response
     * get a presence int before the value. Strings are written directly because writeString
     * accepts null. For example, a null gatewayId takes one int (0), and gatewayId = 7 takes two
     * ints (1, then 7).
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (gatewayRefId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(gatewayRefId)
        }
        if (gatewayId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(gatewayId)
        }
        parcel.writeString(gatewayOrderId)
        parcel.writeString(paymentLink)
        parcel.writeString(gatewayCode)
        if (amount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(amount)
        }
        parcel.writeString(orderId)
        if (paymentGatewayResponse == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object writes its own fields into this same parcel, so the reader must
            // call PaymentGatewayResponse.CREATOR at exactly this point, right after the flag.
            paymentGatewayResponse.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OrderStatusData> {
        override fun createFromParcel(parcel: Parcel): OrderStatusData {
            return OrderStatusData(parcel)
        }

        override fun newArray(size: Int): Array<OrderStatusData?> {
            return arrayOfNulls(size)
        }
    }

}
