package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

/**
 * A contact that could not be added, with the reason.
 */
class ContactErrorModel() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ContactErrorModel> {
        override fun createFromParcel(parcel: Parcel) = ContactErrorModel(parcel)
        override fun newArray(size: Int): Array<ContactErrorModel?> = arrayOfNulls(size)
    }
}
