/*
 * Holds one shipping address that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. Gson maps each field by its SerializedName and also accepts an
 * alternate key for the id and the label. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must always change together. The two nullable Ints,
 * pinCode and isDefault, are written with a 0 or 1 presence flag before their value. The companion
 * CREATOR rebuilds instances from a Parcel.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ShipmentAddressModel(

    @SerializedName(value = "id", alternate = ["addressId"])
    var addressId: Int = -1,

    @SerializedName(value = "name")
    var name: String? = null,

    @SerializedName(value = "address1")
    var address1: String? = null,

    @SerializedName(value = "address2")
    var address2: String? = null,

    @SerializedName(value = "landmark")
    var landmark: String? = null,

    @SerializedName(value = "city")
    var city: String? = null,

    @SerializedName(value = "state")
    var state: String? = null,

    @SerializedName(value = "pinCode")
    var pinCode: Int? = -1,

    @SerializedName(value = "mobile")
    var mobile: String? = null,

    @SerializedName(value = "label", alternate = ["lable"])
    var label: String? = null,

    @SerializedName(value = "isDefault")
    var isDefault: Int? = -1

) : Parcelable {
    // Nullable Ints are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(addressId)
        parcel.writeString(name)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(landmark)
        parcel.writeString(city)
        parcel.writeString(state)
        // Copying the property into a local lets Kotlin smart-cast it to Int. A null pinCode
        // writes only the flag 0, while 560001 writes 1 and then 560001.
        val pinCode = this.pinCode
        if (pinCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pinCode)
        }
        // These strings must stay between the two flagged Ints, matching the read order in the
        // Parcel constructor.
        parcel.writeString(mobile)
        parcel.writeString(label)
        val isDefault = this.isDefault
        if (isDefault == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isDefault)
        }
    }

    /**
     * Nothing special such as a file descriptor is written, so the content flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShipmentAddressModel?> {
        override fun createFromParcel(parcel: Parcel): ShipmentAddressModel {
            return ShipmentAddressModel(parcel)
        }

        /**
         * Slots start as null, which is why the Creator is typed on the nullable model.
         */
        override fun newArray(size: Int): Array<ShipmentAddressModel?> {
            return arrayOfNulls(size)
        }
    }
}
