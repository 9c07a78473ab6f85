/*
 * Carries a payment's amount, times and receipt link as four strings that can be passed across
 * Android Parcel boundaries.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class PaymentSummary(
    val amount: String,
    val purchasedTime: String,
    val receiptDate: String,
    val receiptUrl: String
) : Parcelable {

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it when
         * rebuilding the object from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentSummary> = object : Parcelable.Creator<PaymentSummary> {
            override fun createFromParcel(source: Parcel): PaymentSummary = PaymentSummary(source)
            override fun newArray(size: Int): Array<PaymentSummary?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the strings in exactly the order that writeToParcel writes them; the !! throws if any
     * read returns null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(amount)
        writeString(purchasedTime)
        writeString(receiptDate)
        writeString(receiptUrl)
    }
}
