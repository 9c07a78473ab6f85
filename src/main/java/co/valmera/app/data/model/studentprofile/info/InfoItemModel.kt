/*
 * Holds one profile field (its type, value, options, placeholder, validation regex and flags),
 * read from JSON by Gson and packed into Parcels as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in one order, starting with the local uploadFile flag and
 * ending with signedUp. Ids and most flags default to -1, while isMandatory, showOnlyOnEdit and
 * signedUp default to AppConstants.YesNo.NO.
 */
package co.valmera.app.data.model.studentprofile.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class InfoItemModel() : Parcelable {
    @Expose
    @SerializedName("id")
    var id: Int = -1

    @Expose
    @SerializedName("isValueEditable")
    var isValueEditable: Int = -1

    @Expose
    @SerializedName("isEditable")
    var isEditable: Int = -1

    @Expose
    @SerializedName("isMandatory")
    var isMandatory: Int = AppConstants.YesNo.NO.value

    @Expose
    @SerializedName("showOnlyOnEdit")
    var showOnlyOnEdit: Int = AppConstants.YesNo.NO.value

    @Expose
    @SerializedName("orgId")
    var orgId: Int = -1

    @Expose
    @SerializedName("sectionId")
    var sectionId: Int = -1

    @Expose
    @SerializedName("subSectionId")
    var subSectionId: Int = -1

    @Expose
    @SerializedName("order")
    var order: Int = -1

    @Expose
    @SerializedName("isActive")
    var isActive: Int = -1

    @Expose
    @SerializedName("isPublished")
    var isPublished: Int = -1

    @Expose
    @SerializedName("signedUp")
    var signedUp: Int = AppConstants.YesNo.NO.value

    @Expose
    @SerializedName("subSectionName")
    var subSectionName: String? = null

    @Expose
    @SerializedName("options")
    var options: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("value")
    var value: String? = null

    @Expose
    @SerializedName("iconUrl")
    var iconUrl: String? = null

    @Expose
    @SerializedName("key")
    var key: String? = null

    @Expose
    @SerializedName("placeHolder")
    var placeHolder: String? = null

    @Expose
    @SerializedName("paymentMethodKey")
    var paymentMethodKey: String? = null

    /**
     * A nullable Int, unlike the other ids, so an absent parent stays null instead of -1.
     */
    @Expose
    @SerializedName("parentId")
    var parentId: Int? = null

    @Expose
    @SerializedName("value2")
    var value2: String? = null

    @Expose
    @SerializedName("regularExpression")
    var regularExpression: String? = null

    var uploadFile: Boolean = false

    /**
     * This order is a contract with the Parcel constructor. Moving, adding or dropping a field
     * here without the same change there shifts every later read into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (uploadFile) 1 else 0)
        parcel.writeInt(id)
        parcel.writeInt(isValueEditable)
        parcel.writeInt(isEditable)
        parcel.writeInt(isMandatory)
        parcel.writeInt(showOnlyOnEdit)
        parcel.writeInt(orgId)
        parcel.writeInt(sectionId)
        parcel.writeInt(subSectionId)
        parcel.writeInt(order)
        parcel.writeInt(isActive)
        parcel.writeInt(isPublished)
        parcel.writeString(subSectionName)
        parcel.writeString(options)
        parcel.writeString(type)
        parcel.writeString(value)
        parcel.writeString(iconUrl)
        parcel.writeString(key)
        parcel.writeString(placeHolder)
        parcel.writeString(paymentMethodKey)
        // writeValue tags the value with its type, so a null parentId survives the round trip,
        // which writeInt could not carry.
        parcel.writeValue(parentId)
        parcel.writeString(value2)
        parcel.writeString(regularExpression)
        parcel.writeInt(signedUp)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in exactly the write order; any nonzero first byte restores uploadFile as true.
     */
    constructor(parcel: Parcel) : this() {
        uploadFile = parcel.readByte() != 0.toByte()
        id = parcel.readInt()
        isValueEditable = parcel.readInt()
        isEditable = parcel.readInt()
        isMandatory = parcel.readInt()
        showOnlyOnEdit = parcel.readInt()
        orgId = parcel.readInt()
        sectionId = parcel.readInt()
        subSectionId = parcel.readInt()
        order = parcel.readInt()
        isActive = parcel.readInt()
        isPublished = parcel.readInt()
        subSectionName = parcel.readString()
        options = parcel.readString()
        type = parcel.readString()
        value = parcel.readString()
        iconUrl = parcel.readString()
        key = parcel.readString()
        placeHolder = parcel.readString()
        paymentMethodKey = parcel.readString()
        // readValue returns the stored Integer or null, and as? Int turns any other type into null
        // instead of throwing.
        parentId = parcel.readValue(Int::class.java.classLoader) as? Int
        value2 = parcel.readString()
        regularExpression = parcel.readString()
        signedUp = parcel.readInt()
    }

    /**
     * Named CREATOR so Android finds it when unparceling, including the subSections list inside
     * InfoAdapterModel.
     */
    companion object CREATOR : Parcelable.Creator<InfoItemModel> {
        override fun createFromParcel(parcel: Parcel): InfoItemModel {
            return InfoItemModel(parcel)
        }

        override fun newArray(size: Int): Array<InfoItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
