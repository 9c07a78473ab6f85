/*
 * Represents one contact as a name, phone number, image URI, email and a checked flag. It can be
 * sorted by name and passed between Android components as a Parcelable. writeToParcel and Creator
 * must handle the fields in the same order.
 */
package co.valmera.app.data.model.contact

import android.os.Parcel
import android.os.Parcelable

class ContactModel : Parcelable, Comparable<ContactModel> {

    var name: String
    var mobile: String?
    var imgUri: String?
    var email: String?
    var isCheck: Boolean

    /**
     * Empty name and mobile are stored as "", while image and email stay null.
     */
    constructor() {
        this.name = ""
        this.mobile = ""
        this.imgUri = null
        this.isCheck = false
        this.email = null
    }

    constructor(name: String, mobile: String) {
        this.name = name
        this.mobile = mobile
        this.imgUri = null
        this.isCheck = false
        this.email = null
    }

    /**
     * Copies each field, so toggling isCheck on the copy leaves the source unchanged.
     */
    constructor(contactModel: ContactModel) {
        this.name = contactModel.name
        this.mobile = contactModel.mobile
        this.imgUri = contactModel.imgUri
        this.isCheck = contactModel.isCheck
        this.email = contactModel.email
    }

    constructor(name: String, mobile: String?, imgUri: String?, isCheck: Boolean, email: String?) {
        this.name = name
        this.mobile = mobile
        this.imgUri = imgUri
        this.isCheck = isCheck
        this.email = email
    }

    /**
     * Compares by name alone, case-sensitively, so "Zoe" sorts before "adam" because uppercase
     * letters have lower character codes.
     */
    override fun compareTo(other: ContactModel): Int {
        return name.compareTo(other.name)
    }

    override fun describeContents() = 0

    /**
     * The order here, name, mobile, imgUri, isCheck, email, must match the reads in
     * createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(mobile)
        out.writeString(imgUri)
        // Parcel has no plain boolean write here, so the flag is stored as 1 or 0 and read back as
        // non-zero means true.
        out.writeInt(if(isCheck) 1 else 0)
        out.writeString(email)
    }

    class Creator : Parcelable.Creator<ContactModel> {
        /**
         * The !! holds because name is non-null and is always written first.
         */
        override fun createFromParcel(parcel: Parcel) : ContactModel {
            return ContactModel(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ContactModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ContactModel> = Creator()
    }
}
