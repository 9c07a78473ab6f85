/*
 * Parcelable user model that adds a selection flag, stored as one byte after the UserBaseModel
 * fields.
 */
package co.valmera.app.data.model.user

import android.os.Parcel

import co.valmera.app.data.model.base.UserBaseModel

class DeleteUserModel(parcel: Parcel) : UserBaseModel(parcel) {

    /**
     * Runs after the super constructor has read its fields, so this byte is read in the same order
     * writeToParcel writes it.
     */
    var isSelected: Boolean = parcel.readByte() != 0.toByte()

    override fun describeContents(): Int {
        return super.describeContents()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte(if (isSelected) 1 else 0)
    }
}
