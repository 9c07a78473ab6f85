/*
 * Holds fifteen nullable string fields that Gson maps from JSON, named for an action, an amount,
 * customer and merchant identifiers, order details, signature values, redirect_url and escrowId.
 * It passes them through an Android Parcel. Because every field is a String, no presence flags are
 * needed: writeString records null on its own.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Payload(
    @SerializedName("action")
    val action: String? = null,

    @SerializedName("amount")
    val amount: String? = null,

    @SerializedName("clientId")
    val clientId: String? = null,

    @SerializedName("customerEmail")
    val customerEmail: String? = null,

    @SerializedName("customerId")
    val customerId: String? = null,

    @SerializedName("customerMobile")
    val customerMobile: String? = null,

    @SerializedName("environment")
    val environment: String? = null,

    @SerializedName("merchantId")
    val merchantId: String? = null,

    @SerializedName("merchantKeyId")
    val merchantKeyId: String? = null,

    @SerializedName("orderDetails")
    val orderDetails: String? = null,

    @SerializedName("orderId")
    val orderId: String? = null,

    @SerializedName("signature")
    val signature: String? = null,

    @SerializedName("signaturePayload")
    val signaturePayload: String? = null,

    @SerializedName("redirect_url")
    val redirect_url: String? = null,

    @SerializedName("escrowId")
    val escrowId: String? = null

) : Parcelable {
    /**
     * Reads the fifteen strings by position, in the same order writeToParcel writes them. The
     * arguments carry no names, so the nth readString fills the nth constructor parameter.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The order of these writes is the parcel format. For example, if escrowId were written before
     * redirect_url, the reader would put the escrow id into redirect_url and the redirect URL into
     * escrowId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeString(amount)
        parcel.writeString(clientId)
        parcel.writeString(customerEmail)
        parcel.writeString(customerId)
        parcel.writeString(customerMobile)
        parcel.writeString(environment)
        parcel.writeString(merchantId)
        parcel.writeString(merchantKeyId)
        parcel.writeString(orderDetails)
        parcel.writeString(orderId)
        parcel.writeString(signature)
        parcel.writeString(signaturePayload)
        parcel.writeString(redirect_url)
        parcel.writeString(escrowId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild Payload instances from a Parcel by way of the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Payload> {
        override fun createFromParcel(parcel: Parcel): Payload {
            return Payload(parcel)
        }

        override fun newArray(size: Int): Array<Payload?> {
            return arrayOfNulls(size)
        }
    }

}
