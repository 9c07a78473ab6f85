/*
 * Holds one shipping address whose fields Gson maps by their JSON keys, and lets it travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. The two nullable ints are written as a 0/1 flag, and the value
 * follows only when the flag is 1. CREATOR rebuilds instances through that constructor.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * pinCode and isDefault default to -1, not null, when the caller omits them, so they are written
 * with flag 1.
 */
data class AddShipmentAddressModel(
    @SerializedName("name") var name: String?= null,
    @SerializedName("address1") var address1: String?= null,
    @SerializedName("address2") var address2: String?= null,
    @SerializedName("landmark") var landmark: String?= null,
    @SerializedName("city") var city: String?= null,
    @SerializedName("state") var state: String?= null,
    @SerializedName("pinCode") var pinCode: Int?= -1,
    @SerializedName("mobile") var mobile: String?= null,
    @SerializedName("isDefault") var isDefault: Int?= -1
): Parcelable {
    // Nullable ints are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()) {
    }

    override fun toString(): String {
        // The labels "pincode" and "mobileNumber" differ from the property names pinCode and
        // mobile.
        return "AddShipmentAddressModel(name=$name, address1=$address1, address2=$address2, landmark=$landmark, city=$city, state=$state, pincode=$pinCode, mobileNumber=$mobile, isDefault=$isDefault)"
    }

    /**
     * Example: pinCode 560001 writes 1 and then 560001, while a null pinCode writes only 0. The
     * constructor reads the 0 and yields null without reading a value, which keeps the later
     * fields aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(landmark)
        parcel.writeString(city)
        parcel.writeString(state)
        val pin = pinCode
        if (pin == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pin)
        }
        parcel.writeString(mobile)
        val default = isDefault
        if (default == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(default)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddShipmentAddressModel> {
        override fun createFromParcel(parcel: Parcel): AddShipmentAddressModel {
            return AddShipmentAddressModel(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for Parcelable arrays.
         */
        override fun newArray(size: Int): Array<AddShipmentAddressModel?> {
            return arrayOfNulls(size)
        }
    }
}
