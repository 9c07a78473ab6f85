package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable

/**
 * One notification of the notification inbox.
 */
class NotificationData() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel) = NotificationData(parcel)
        override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)
    }
}
